/*
 * Shows a life area's journal notes as cards in a RecyclerView. Each card has a header, date,
 * title, text and author popup, and may add a second block with its own title, text, author and
 * date. A note's data decides the colour theme, the expanded styling and which parts are visible.
 * When a holder is created it records its layout's default typeface, container params and header
 * visibility, so a collapsed note can restore them after an expanded note used the same holder.
 * The context given to the adapter supplies the theme colours, and an author click listener, if
 * set, is wired into the popups.
 */
package se.priratia.journal.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.priratia.components.clientstart.executonplan.PopupAuthor;
import se.priratia.journal.implementationplan.BasicJournalNoteData;
import se.priratia.journal.listeners.OnAuthorClickListener;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.Utils;

public class LifeAreaNoteAdapter extends RecyclerView.Adapter<LifeAreaNoteAdapter.LifeAreaNoteViewHolder> {

	/**
	 * Chooses one of three fixed colour sets that applyColor paints on the header, the date strip
	 * and both note data areas.
	 */
	public enum NoteColor {
		BLUE,
		YELLOW,
		GREEN,
	}

	public class LifeAreaNoteViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout noteContainer;
		private TextView headerView;
		private TextView dateView;
		private RelativeLayout noteDataLayout;
		private RelativeLayout noteDataLayout2;
		private TextView titleText;
		private TextView textView;
		private TextView titleText2;
		private TextView text2;
		private PopupAuthor authorPopup;
		private PopupAuthor authorPopup2;
		private Typeface defaultTypeface;
		private ViewGroup.LayoutParams defaultContainerParams;
		private int defaultHeaderVisibility;

		public LifeAreaNoteViewHolder(@NonNull View itemView) {
			super (itemView);
			bindViews(itemView);
		}

		/**
		 * The defaults are captured right after inflation, before any bind changes them; the
		 * collapsed branch of bind restores exactly these.
		 */
		private void bindViews(View view) {
			noteContainer = view.findViewById(R.id.llNoteContainer);
			headerView = view.findViewById(R.id.tvHeader);
			titleText = view.findViewById(R.id.tvTitleText);
			textView = view.findViewById(R.id.tvText);
			authorPopup = view.findViewById(R.id.popupNoteAuthor);
			dateView = view.findViewById(R.id.tvDateBorder);
			noteDataLayout = view.findViewById(R.id.rlNoteData);
			
			titleText2 = view.findViewById(R.id.tvTitleText2);
			text2 = view.findViewById(R.id.tvText2);
			authorPopup2 = view.findViewById(R.id.popupNoteAuthor2);
			noteDataLayout2 = view.findViewById(R.id.rlNoteData2);
			defaultTypeface = textView.getTypeface();
			defaultContainerParams = noteContainer.getLayoutParams();
			defaultHeaderVisibility = headerView.getVisibility();
			
			// The first popup gets the listener only here, so a listener set after this holder was
			// created does not reach it.
			if(authorClickListener != null)  {
				authorPopup.setOnAuthorClickListener(authorClickListener);
			}
		}

		/**
		 * Does nothing without a context, so the cards then keep their layout colours.
		 */
		private void applyColor(NoteColor color) {
			if(context != null) {
				switch(color) {
					case BLUE:
						headerView.setBackgroundColor(context.getResources().getColor(R.color.aec_primary_900));
						dateView.setBackgroundColor(context.getResources().getColor(R.color.moa_blue_medium));
						noteDataLayout.setBackgroundColor(context.getResources().getColor(R.color.moa_blue_light));
						noteDataLayout2.setBackgroundColor(context.getResources().getColor(R.color.moa_blue_light));
						break;
						
					case YELLOW:
						headerView.setBackgroundColor(context.getResources().getColor(R.color.yellow_warm_medium));
						dateView.setBackgroundColor(context.getResources().getColor(R.color.yellow_warm_medium_light));
						noteDataLayout.setBackgroundColor(context.getResources().getColor(R.color.yellow_warm_light));
						noteDataLayout2.setBackgroundColor(context.getResources().getColor(R.color.yellow_warm_light));
						break;
						
					case GREEN:
						headerView.setBackgroundColor(context.getResources().getColor(R.color.green_grass_medium));
						dateView.setBackgroundColor(context.getResources().getColor(R.color.green_grass_medium_light));
						noteDataLayout.setBackgroundColor(context.getResources().getColor(R.color.green_grass_light));
						noteDataLayout2.setBackgroundColor(context.getResources().getColor(R.color.green_grass_light));
						break;
				}
			}
		}

		private void applyExpandedStyle(BasicJournalNoteData basicNoteData) {
			// Italic is added on top of the current typeface; for a collapsed note bind resets it
			// to the saved default instead.
			textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
			
			if(basicNoteData.isHeaderVisible()) {
				headerView.setVisibility(View.VISIBLE);
			}				
			else {
				headerView.setVisibility(View.GONE);
			}
			
			// Fresh params with zero margins replace the container's, dropping any margins the
			// layout gave it; bind puts the saved params back for collapsed notes.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0,0,0,0);
			noteContainer.setLayoutParams(layoutParams);
		}
		
		/**
		 * A null note leaves the holder as it was, still showing the data it was last bound with.
		 */
		public void bind(BasicJournalNoteData basicNoteNata) {
			if (basicNoteNata != null) {
				
				if(Utils.isBlank(basicNoteNata.getTitle())) {				
					titleText.setVisibility(View.GONE);
				}
				else {
					titleText.setVisibility(View.VISIBLE);
					titleText.setText(basicNoteNata.getTitle());
				}
				headerView.setText(basicNoteNata.getHeader());
				// The same date-time formatting is used for the date strip and for the popup.
				dateView.setText(CalendarUtil.format2(basicNoteNata.getDate(), CalendarUtil.DateFormat.DATE_TIME));
				if(basicNoteNata.isExpanded()) {
					applyExpandedStyle(basicNoteNata);
				}
				else {
					// Restoring the captured defaults undoes applyExpandedStyle for a holder that
					// last showed an expanded note.
					textView.setTypeface(defaultTypeface);
					headerView.setVisibility(defaultHeaderVisibility);
					noteContainer.setLayoutParams(defaultContainerParams);
				}

				textView.setText(basicNoteNata.getText());

				authorPopup.setAuthorVisible(basicNoteNata.isAuthorVisible());
				authorPopup.setAuthor(basicNoteNata.getAuthor());
				authorPopup.setSigned(basicNoteNata.isSigned());
				authorPopup.setDate(CalendarUtil.format2(basicNoteNata.getDate(), CalendarUtil.DateFormat.DATE_TIME));

				if(basicNoteNata.getNoteColor() != null) {
					applyColor(basicNoteNata.getNoteColor());
				}
				if(basicNoteNata.isDateVisible()) {
					dateView.setVisibility(View.VISIBLE);
				}
				else {
					dateView.setVisibility(View.GONE);
				}

				// With a second block, the first author popup is hidden. The second block shows
				// title2, text2, author2 and date2 and reuses the note's author-visible flag; its
				// title is hidden when the note is expanded.
				if(basicNoteNata.hasSecondary()) {
					noteDataLayout2.setVisibility(View.VISIBLE);
					authorPopup.setVisibility(View.GONE);

					if(basicNoteNata.isExpanded()) {
						titleText2.setVisibility(View.GONE);
					}
					else {
						titleText2.setVisibility(View.VISIBLE);
						titleText2.setText(basicNoteNata.getTitle2());
					}
					text2.setText(basicNoteNata.getText2());
					authorPopup2.setAuthorVisible(basicNoteNata.isAuthorVisible());
					authorPopup2.setAuthor(basicNoteNata.getAuthor2());
					authorPopup2.setDate(CalendarUtil.format2(basicNoteNata.getDate2(), CalendarUtil.DateFormat.DATE_TIME));

					// The second popup gets the listener on each bind, so it also picks up a
					// listener set after the holder was created.
					if(authorClickListener != null)  {
						authorPopup2.setOnAuthorClickListener(authorClickListener);
					}
				}
				else {
					noteDataLayout2.setVisibility(View.GONE);
				}
			}				
		}
	}		
	
	private List<BasicJournalNoteData> notes;
	
	private OnAuthorClickListener authorClickListener;
	
	private Context context;

	/**
	 * The list is kept by reference, so later changes to it show only after the caller notifies
	 * the adapter.
	 */
	public LifeAreaNoteAdapter(List<BasicJournalNoteData> notes, Context context) {
		this.context = context;
		this.notes = notes;

		notifyDataSetChanged();
	}
	
    @Override
    public void onBindViewHolder(@NonNull LifeAreaNoteViewHolder holder, int position) {
		BasicJournalNoteData basicNoteData = notes.get(position);
    	holder.bind(basicNoteData);        
    }

    @Override
	@NonNull
    public LifeAreaNoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.life_area_note_view, parent, false);
        return new LifeAreaNoteViewHolder(view);
    }

	/**
	 * Reaches the second popup on the next bind, but the first popup only in holders created after
	 * this call.
	 */
	public void setOnAuthorClickListener(OnAuthorClickListener authorClickListener) {
		this.authorClickListener = authorClickListener;
	}

    @Override
    public int getItemCount() {
        return notes.size();
    }    
}
