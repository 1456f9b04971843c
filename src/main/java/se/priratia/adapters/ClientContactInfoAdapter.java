/*
 * Shows a client's contacts in one list: GoodMan, NextOfKin and OtherContact entries. Each row has
 * a category title, an optional relation, names, yes/no flags and tappable phone numbers.
 * setContacts joins the three lists in that order, and bind picks the title and relation
 * visibility by the contact's runtime type.
 */
package se.priratia.adapters;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.priratia.entities.ClientContactsDto;
import se.priratia.entities.ClientContactsDto.ClientContactBase;
import se.priratia.entities.ClientContactsDto.GoodMan;
import se.priratia.entities.ClientContactsDto.NextOfKin;
import se.priratia.entities.ClientContactsDto.OtherContact;
import se.priratia.mobilomsorg.R;

public class ClientContactInfoAdapter extends RecyclerView.Adapter<ClientContactInfoAdapter.ClientContactInfoViewHolder> {
    private List<ClientContactBase> contacts = new ArrayList<>();
    private Context context;

    @NonNull
    @Override
    public ClientContactInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_contact_relation_view, parent, false);
        // The context is taken from the parent here. Every holder is created before it is bound,
        // so bind always gets a non-null context.
        context = parent.getContext();
        return new ClientContactInfoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ClientContactInfoViewHolder holder, int position) {
        holder.bind(this.contacts.get(position), this.context);
    }

    public void setContacts(List<ClientContactsDto.GoodMan> godmenDto, List<NextOfKin> nextOfKinDto, List<OtherContact> otherContactDto) {
        // Order is GoodMan, then NextOfKin, then OtherContact. With sizes 1, 2 and 1, position 0
        // is the GoodMan, positions 1–2 are next of kin and position 3 is the other contact. None
        // of the lists may be null, because the ArrayList constructor and addAll throw on null.
        this.contacts = new ArrayList<>(godmenDto);
        this.contacts.addAll(nextOfKinDto);
        this.contacts.addAll(otherContactDto);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public static class ClientContactInfoViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView,
                                relationTitleView,
                                relationView,
                                firstNameView,
                                lastNameView,
                                canContactView,
                                nightContactView,
                                phoneView,
                                cellphoneView;

        public ClientContactInfoViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvTitle);
            relationTitleView = itemView.findViewById(R.id.tvRelationTitle);
            relationView = itemView.findViewById(R.id.tvContactRelation);
            firstNameView = itemView.findViewById(R.id.tvContactFirstName);
            lastNameView = itemView.findViewById(R.id.tvContactLastName);
            canContactView = itemView.findViewById(R.id.tvContactCanContact);
            nightContactView = itemView.findViewById(R.id.tvContactCanContactNight);
            phoneView = itemView.findViewById(R.id.tvContactPhone);
            cellphoneView = itemView.findViewById(R.id.tvContactCellphone);
        }

        /**
         * Only null becomes "-"; an empty string is shown as it is.
         */
        private void setTextOrDash(TextView view, String text) {
            if (text == null)
                view.setText("-");
            else
                view.setText(text);
        }

        /**
         * Only non-null text gets links. Linkify turns runs matching Patterns.PHONE into tel:
         * links, and LinkMovementMethod makes them respond to taps.
         */
        private void setLinkedText(TextView view, String text) {
            setTextOrDash(view, text);

            if (text != null) {
                Linkify.addLinks(view, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        public void bind(ClientContactBase contact, Context context) {
            // Each branch sets relation visibility explicitly because holders are recycled. A row
            // reused after showing a GoodMan would otherwise keep the relation views hidden.
            if (contact instanceof GoodMan) {
                titleView.setText(context.getString(R.string.client_category_godman));
                relationTitleView.setVisibility(View.GONE);
                relationView.setVisibility(View.GONE);
            } else if (contact instanceof NextOfKin) {
                titleView.setText(context.getString(R.string.client_category_nextofkin));
                setTextOrDash(relationView, ((NextOfKin) contact).getRelation());
                relationTitleView.setVisibility(View.VISIBLE);
                relationView.setVisibility(View.VISIBLE);
            } else {
                titleView.setText(R.string.client_other_contact);
                setTextOrDash(relationView, ((OtherContact)contact).getRelation());
                relationTitleView.setVisibility(View.VISIBLE);
                relationView.setVisibility(View.VISIBLE);
            }

            setTextOrDash(firstNameView, contact.getFirstName());
            setTextOrDash(lastNameView, contact.getLastName());

            // A null or false flag shows "no"; only true shows "yes".
            canContactView.setText(contact.getContactable() != null && contact.getContactable() ? context.getString(R.string.yes) : context.getString(R.string.no));
            nightContactView.setText(contact.getNightContact() != null && contact.getNightContact() ? context.getString(R.string.yes) : context.getString(R.string.no));

            setLinkedText(phoneView, contact.getPhone());
            setLinkedText(cellphoneView, contact.getCellphone());
        }
    }
}
