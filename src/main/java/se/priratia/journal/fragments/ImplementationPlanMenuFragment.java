/*
 * Shows an implementation plan as a screen of collapsible cards, one per plan section, plus a list
 * of life area cards built at run time. onCreate takes two view models scoped to the activity and
 * starts loading the plan. onCreateView inflates the layout and binds the views, then registers a
 * show method on each LiveData, tied to the view lifecycle, so each card is filled when its data
 * arrives. Several show methods hide their card when the data is an empty list. Author clicks and
 * life area clicks store the chosen values in the shared plan view model before navigating.
 */
package se.priratia.journal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import java.util.ArrayList;
import java.util.List;

import se.priratia.components.card.ExpandableCard;
import se.priratia.components.clientstart.executonplan.AboutPlanView;
import se.priratia.components.clientstart.executonplan.ApprovalAndSecrecyView;
import se.priratia.components.clientstart.executonplan.BackgroundAndTreatmentView;
import se.priratia.components.clientstart.executonplan.InformationView;
import se.priratia.components.clientstart.executonplan.LifeAreaCategoryView;
import se.priratia.components.clientstart.executonplan.ParticipationAndApprovalView;
import se.priratia.components.clientstart.executonplan.RelatedFactorsView;
import se.priratia.components.header.HeaderView;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.journal.components.JournalClientInfoView;
import se.priratia.journal.entities.OrderDataNodeDto;
import se.priratia.journal.helpers.LawHelper;
import se.priratia.journal.implementationplan.AboutPlan;
import se.priratia.journal.implementationplan.ApprovalAndSecrecy;
import se.priratia.journal.implementationplan.BasicJournalNoteData;
import se.priratia.journal.implementationplan.LifeAreaCategory;
import se.priratia.journal.implementationplan.ParticipationAndApproval;
import se.priratia.journal.implementationplan.PlanType;
import se.priratia.journal.listeners.OnAuthorClickListener;
import se.priratia.journal.listeners.OnJournalHeaderCancelListener;
import se.priratia.journal.viewmodel.ImplementationPlanViewModel;
import se.priratia.listeners.OnNavigationClickListener;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;
import se.priratia.viewmodels.JournalViewModel;

public class ImplementationPlanMenuFragment extends BaseFragment {

    /**
     * Source of every LiveData shown here. Also holds the author values and the order id that are
     * written just before navigating.
     */
    private ImplementationPlanViewModel implementationPlanViewModel;
    /**
     * Used here only to fetch the client shown in the client info view once a plan type arrives.
     */
    private JournalViewModel journalViewModel;
    private JournalClientInfoView clientInfoView;
    private HeaderView headerView;

    /**
     * Fixed cards found in the layout by bindViews. All seven are collapsed in onCreateView before
     * any content arrives.
     */
    private ExpandableCard aboutCard, planInformationCard, relatedFactorsCard,
            participationAndApprovalCard, consentCard, backgroundCard, treatmentCard;
    /**
     * Life area cards are added here in code, each followed by a spacer from createSeparator.
     */
    private LinearLayout lifeAreaCardsContainer;
    private TextView lifeAreaTitle;
    /**
     * Only ever appended to, so each emission adds to what earlier emissions gave. The list is
     * created anew only in onCreate.
     */
    private List<OrderDataNodeDto> orderDataNodes;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models come from a provider built on requireActivity(), not on this fragment, so other
        // screens using the same requireActivity() provider get the same instances.
        this.implementationPlanViewModel = new ViewModelProvider(requireActivity()).get(ImplementationPlanViewModel.class);
        this.journalViewModel = new ViewModelProvider(requireActivity()).get(JournalViewModel.class);
        // Loading starts here, before any view exists; results are only shown once onCreateView has
        // registered the show methods.
        this.implementationPlanViewModel.loadPlanData(this.implementationPlanViewModel.getHealthPlanId(), Boolean.TRUE);
        // Creating the list after loading starts is fine, because addOrderDataNodes is registered
        // only in onCreateView and so cannot run before the list exists.
        orderDataNodes = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.rootView = inflater.inflate(R.layout.fragment_execution_plan_menu, container, false);
        // Must run before any observer or direct show call, because every show method writes into
        // the fields that bindViews sets.
        bindViews();
        // Registering with the view lifecycle owner ends these observers when the view is
        // destroyed. A recreated view registers fresh observers and receives the current values
        // again.
        this.implementationPlanViewModel.getParticipationLiveData().observe(this.getViewLifecycleOwner(), this::showParticipationAndApproval);
        this.implementationPlanViewModel.getPlanTypeLiveData().observe(this.getViewLifecycleOwner(), this::showPlanHeader);
        observeViewModel();
        // Only the seven fixed cards are collapsed here. Life area cards collapse themselves as
        // showLifeAreaCategories creates them.
        collapseCards();
        return this.rootView;
    }

    /**
     * Builds a blank full-width view 8 dp tall. The height is converted with Utils.dpToPx so the
     * gap scales with screen density.
     */
    private View createSeparator() {
        View separator = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Utils.dpToPx(getContext(), 8)
        );
        separator.setLayoutParams(params);
        return separator;
    }

    /**
     * Builds a new view on every call and replaces the card's content. It may get null when
     * observeViewModel calls it before the data has loaded, and that null is passed on unchanged.
     */
    private void showParticipationAndApproval(ParticipationAndApproval participationAndApproval) {
        ParticipationAndApprovalView participationAndApprovalView = new ParticipationAndApprovalView(getContext());
        participationAndApprovalView.setParticipationAndApprovalData(participationAndApproval);
        participationAndApprovalView.setOnAuthorClickListener(
                (ownerName, title, description) -> openAuthorDialog(ownerName, title, description));
        this.participationAndApprovalCard.setContent(participationAndApprovalView);
    }

    /**
     * Compares the whole title, ignoring case. For example, "IBIC-ImplementationPlan" gives the
     * life areas heading, while null or any other title, including "bbic-implementationplan",
     * gives the areas of needs heading.
     */
    private void updateLifeAreaTitle(String planName) {
        if (planName != null && planName.equalsIgnoreCase("ibic-implementationplan")) {
            this.lifeAreaTitle.setText(getString(R.string.life_areas));
        } else {
            this.lifeAreaTitle.setText(getString(R.string.areas_of_needs));
        }
    }

    private void addOrderDataNodes(List<OrderDataNodeDto> orderDataNodes) {
        this.orderDataNodes.addAll(orderDataNodes);
    }

    /**
     * Only an empty, non-null list hides the card. A null list leaves it visible. Content is set
     * before the visibility check, so a hidden card still holds the empty view.
     */
    private void showTreatment(List<BasicJournalNoteData> basicJournalNoteData) {
        BackgroundAndTreatmentView treatmentView = new BackgroundAndTreatmentView(getContext());
        treatmentView.setViewModelData(basicJournalNoteData);
        treatmentView.setTitleVisibile(false);
        treatmentView.setOnAuthorClickListener((ownerName, title, description) -> openAuthorDialog(ownerName, title, description));
        this.treatmentCard.setContent(treatmentView);
        if (basicJournalNoteData != null && basicJournalNoteData.size() == 0) {
            this.treatmentCard.setVisibility(View.GONE);
        } else {
            this.treatmentCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the list-based show methods, a null value here also hides the card. The card gets a
     * new content view only when there is at least one note.
     */
    private void showApprovalAndSecrecy(ApprovalAndSecrecy approvalAndSecrecy) {
        if (approvalAndSecrecy == null || approvalAndSecrecy.getNotes().isEmpty()) {
            this.consentCard.setVisibility(View.GONE);
        } else {
            consentCard.setVisibility(View.VISIBLE);
            ApprovalAndSecrecyView approvalAndSecrecyView = new ApprovalAndSecrecyView(getContext());
            approvalAndSecrecyView.setViewModelData(approvalAndSecrecy);
            approvalAndSecrecyView.setAuthorClickListener((ownerName, title, description) -> openAuthorDialog(ownerName, title, description));

            // Whether refreshListeners runs depends only on the first note's deletable flag.
            // Reading index 0 is possible because the empty case returned earlier.
            if (approvalAndSecrecy.getNotes().get(0).isDeletable()) {
                approvalAndSecrecyView.refreshListeners();
            }
            this.consentCard.setContent(approvalAndSecrecyView);
        }
    }

    /**
     * Fed from the present notes LiveData. It uses the same empty-list rule as showTreatment,
     * where a null list keeps the card visible.
     */
    private void showBackground(List<BasicJournalNoteData> basicJournalNoteData) {
        BackgroundAndTreatmentView backgroundView = new BackgroundAndTreatmentView(getContext());
        backgroundView.setViewModelData(basicJournalNoteData);
        backgroundView.setTitleVisibile(false);
        backgroundView.setOnAuthorClickListener((ownerName, title, description) -> openAuthorDialog(ownerName, title, description));
        this.backgroundCard.setContent(backgroundView);
        if (basicJournalNoteData != null && basicJournalNoteData.size() == 0) {
            this.backgroundCard.setVisibility(View.GONE);
        } else {
            this.backgroundCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fed from the information notes LiveData. Here the author listener is set before the data,
     * but the visibility rule is the same as in the other list cards.
     */
    private void showPlanInformation(List<BasicJournalNoteData> basicJournalNoteData) {
        InformationView planInformationView = new InformationView(getContext());
        planInformationView.setOnAuthorClickListener((ownerName, title, description) -> openAuthorDialog(ownerName, title, description));
        planInformationView.setData(basicJournalNoteData);
        this.planInformationCard.setContent(planInformationView);
        if (basicJournalNoteData != null && basicJournalNoteData.size() == 0) {
            this.planInformationCard.setVisibility(View.GONE);
        } else {
            this.planInformationCard.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The list must be non-null, since size() is called on it. The container is never cleared, so
     * each emission appends another full set of cards and separators after the existing ones.
     */
    private void showLifeAreaCategories(List<LifeAreaCategory> lifeAreaCategories) {
        for (int i = 0; i <= lifeAreaCategories.size() - 1; i++) {
            var lac = lifeAreaCategories.get(i);
            var card = new ExpandableCard(getContext());
            card.collapse();

            // A category with at least one plan note gets the blue "in plan" badge. A count of
            // zero gets the green "in assignment" badge.
            if (lac.getPlanNoteCount() > 0) {
                card.setBadge(this.getString(R.string.life_area_in_plan), true, this.getResources().getDrawable(R.drawable.shape_badge_blue));
            } else {
                DrawableCompat.setTint(this.getResources().getDrawable(R.drawable.shape_badge_green), this.getResources().getColor(R.color.life_area_from_assignment_badge_color));
                card.setBadge(this.getString(R.string.life_area_in_assignment), true, this.getResources().getDrawable(R.drawable.shape_badge_green));
            }

            card.setTitle(lac.getTitle());
            LifeAreaCategoryView lifeAreaCategoryView = new LifeAreaCategoryView(getContext());
            // The listener's status, author and date are passed on in the same order that the
            // lambdas elsewhere pass ownerName, title and description.
            lifeAreaCategoryView.setOnAuthorClickListener(new OnAuthorClickListener() {
                @Override
                public void onAuthorClick(String status, String author, String date) {
                    openAuthorDialog(status, author, date);
                }
            });
            // Null or empty notes show the no-content state. Otherwise getNote() supplies the
            // single note that is shown.
            if (lac.getNotes() == null || lac.getNotes().isEmpty()) {
                lifeAreaCategoryView.showNoContent();
            } else {
                lifeAreaCategoryView.setNote(lac.getNote());
                lifeAreaCategoryView.showContent();
            }

            // Copied to a final local so the listener keeps this category's position. For example,
            // clicking the third card stores order id 2 before navigating.
            final int index = i;
            lifeAreaCategoryView.setOnNavigationListener(new OnNavigationClickListener() {
                @Override
                public void onNavigationClick() {
                    implementationPlanViewModel.setOrderId(index);
                    // Finds the controller through the activity's host view R.id.fNavHostFragment,
                    // while openAuthorDialog finds it from this fragment's view.
                    Navigation.findNavController(requireActivity(), R.id.fNavHostFragment).navigate(ImplementationPlanMenuFragmentDirections.toLifeAreaNotesFragment());
                }
            });

            card.setContent(lifeAreaCategoryView);
            this.lifeAreaCardsContainer.addView(card);
            this.lifeAreaCardsContainer.addView(createSeparator());
        }
    }

    /**
     * Fed from the factor notes LiveData. A null list keeps the card visible, and an empty list
     * hides it.
     */
    private void showRelatedFactors(List<BasicJournalNoteData> basicJournalNoteData) {
        RelatedFactorsView relatedFactorsView = new RelatedFactorsView(getContext());
        relatedFactorsView.setOnAuthorClickListener((ownerName, title, description) -> openAuthorDialog(ownerName, title, description));
        relatedFactorsView.setData(basicJournalNoteData);
        this.relatedFactorsCard.setContent(relatedFactorsView);
        if (basicJournalNoteData != null && basicJournalNoteData.size() == 0) {
            this.relatedFactorsCard.setVisibility(View.GONE);
        } else {
            this.relatedFactorsCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also sets the participation card's title from the current plan title. A title containing
     * "bbic" (case-sensitive) gives "participation", and anything else, including null, gives
     * "participation approval". This is checked again only when the about plan emits, not when the
     * title changes.
     */
    private void showAboutPlan(AboutPlan aboutPlan) {
        var aboutPlanView = new AboutPlanView(getContext());
        aboutPlanView.setViewModelData(aboutPlan);
        this.aboutCard.setContent(aboutPlanView);
        if (this.implementationPlanViewModel.getTitleLiveData().getValue() != null
                && this.implementationPlanViewModel.getTitleLiveData().getValue().contains("bbic")) {
            this.participationAndApprovalCard.setTitle(this.getString(R.string.participation));
        } else {
            this.participationAndApprovalCard.setTitle(this.getString(R.string.participation_approval));
        }
    }

    /**
     * The heading is a fixed string. The subheading comes from the plan type, and the header
     * colour comes from the plan type's law through LawHelper. Client info is set here too, so it
     * appears only after a plan type arrives.
     */
    private void showPlanHeader(PlanType planType) {
        this.headerView.setHeading("Genomf\u00f6randeplan");
        this.headerView.setSubHeading(planType.getDisplayName());
        this.headerView.setHeaderBackgroundColor(LawHelper.getLawColor(planType.getLaw()));
        this.headerView.setOnJournalHeaderCancelListener(new OnJournalHeaderCancelListener() {
            @Override
            public void cancel() {
                navigateBack();
            }
        });
        this.clientInfoView.setClientEntity(this.journalViewModel.getClient());
    }

    /**
     * Every source except participation is registered with the view lifecycle owner, so each show
     * method runs on the current value and on every later change.
     */
    private void observeViewModel() {
        this.implementationPlanViewModel.getAboutPlanLiveData().observe(this.getViewLifecycleOwner(), this::showAboutPlan);
        // Called directly with the current value instead of being registered. The participation
        // card is also filled by the registration in onCreateView.
        showParticipationAndApproval(this.implementationPlanViewModel.getParticipationLiveData().getValue());
        this.implementationPlanViewModel.getApprovalLiveData().observe(this.getViewLifecycleOwner(), this::showApprovalAndSecrecy);
        this.implementationPlanViewModel.getPresentNotesLiveData().observe(this.getViewLifecycleOwner(), this::showBackground);
        this.implementationPlanViewModel.getClientNotesLiveData().observe(this.getViewLifecycleOwner(), this::showTreatment);
        // Order data nodes only go into the list and are not shown in any view.
        this.implementationPlanViewModel.getOrderDataNodesLiveData().observe(this.getViewLifecycleOwner(), this::addOrderDataNodes);
        this.implementationPlanViewModel.getLifeAreaCategoriesLiveData().observe(this.getViewLifecycleOwner(), this::showLifeAreaCategories);
        this.implementationPlanViewModel.getFactorNotesLiveData().observe(this.getViewLifecycleOwner(), this::showRelatedFactors);
        this.implementationPlanViewModel.getInformationNotesLiveData().observe(this.getViewLifecycleOwner(), this::showPlanInformation);
        this.implementationPlanViewModel.getTitleLiveData().observe(this.getViewLifecycleOwner(), this::updateLifeAreaTitle);
    }

    /**
     * The dialog destination is navigated to without arguments, so the status, author and date
     * reach it only through the shared view model, which is set first.
     */
    private void openAuthorDialog(String status, String author, String date) {
        this.implementationPlanViewModel.setAuthorStatus(status);
        this.implementationPlanViewModel.setAuthorName(author);
        this.implementationPlanViewModel.setAuthorDate(date);
        var nav = Navigation.findNavController(this.requireView());
        nav.navigate(R.id.dialogAuthor);
    }

    /**
     * Leaves the life area cards alone, since those are created already collapsed.
     */
    private void collapseCards() {
        this.aboutCard.collapse();
        this.participationAndApprovalCard.collapse();
        this.consentCard.collapse();
        this.backgroundCard.collapse();
        this.treatmentCard.collapse();
        this.relatedFactorsCard.collapse();
        this.planInformationCard.collapse();
    }

    /**
     * Each id must exist in fragment_execution_plan_menu, or the field stays null and later calls
     * on it fail.
     */
    private void bindViews() {
        this.headerView = rootView.findViewById(R.id.headerView);
        this.clientInfoView = this.rootView.findViewById(R.id.jcivClientInfo);
        this.aboutCard = this.rootView.findViewById(R.id.ecAbout);
        this.participationAndApprovalCard = this.rootView.findViewById(R.id.ecParticipationAndApproval);
        this.consentCard = this.rootView.findViewById(R.id.ecConcent);
        this.backgroundCard = this.rootView.findViewById(R.id.ecBackground);
        this.treatmentCard = this.rootView.findViewById(R.id.ecTreatment);
        this.relatedFactorsCard = this.rootView.findViewById(R.id.ecRelatedFactors);
        this.planInformationCard = this.rootView.findViewById(R.id.ecPlanInformation);
        this.lifeAreaCardsContainer = this.rootView.findViewById(R.id.llLifeAreaCardsContainer);
        this.lifeAreaTitle = this.rootView.findViewById(R.id.tvLifeAreTitle);
    }
}
