package se.priratia.journal.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.priratia.journal.listeners.OnJournalSearchWordChipCloseListener;
import se.priratia.mobilomsorg.R;

/**
 * <p>An instance of this component is a representation of a search word of journal entries.</p>
 */
public class JournalSearchWordChipView extends LinearLayout
{
	/**
	 * The close button listener.
	 */
	private OnJournalSearchWordChipCloseListener closeListener;
	/**
	 * The linear layout "container" of the chip.
	 */
	private LinearLayout chipContainer;

	/**
	 * Reference to the view containing the code of the search word.
	 */
	private TextView codeView;
	/**
	 * Reference to the view containing the title of the search word.
	 */
	private TextView titleView;
	/**
	 * Reference to the view containing the unit of the search word.
	 */
	private TextView unitView;
	/**
	 * Reference to the imageview of the close image of the chip.
	 */
	private ImageView closeView;

	/**
	 * This variable holds the code.
	 */
	private String code;
	/**
	 * This variable holds the title.
	 */
	private String title;
	/**
	 * This variable holds the unit.
	 */
	private String unit;
	/**
	 * This variable holds the selected state.
	 */
	private boolean selected = false;

	/**
	 * Default constructor.
	 *
	 * @param context of the view, this is used when inflating the view.
	 */
	public JournalSearchWordChipView(Context context)
	{
		super(context);
		setUpView(context);
	}

	/**
	 * This will inflate the layout to the given context.
	 *
	 * @param context to which the layout should be inflated.
	 */
	private void setUpView(Context context)
	{
		// Passing true for attachToRoot makes the inflated layout a child of this LinearLayout.
		LayoutInflater.from(context).inflate(R.layout.journal_search_word_chip_view, this, true);
		// findViews must run before bindViews, because bindViews dereferences every view field.
		findViews();
		// On first bind, code, unit and title are all null. So the code and unit views start
		// hidden and the title starts empty.
		bindViews();
		closeView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The listener is read when the click happens. A listener set after construction
				// still works, and clicks are ignored while none is set.
				if (closeListener != null)
				{
					closeListener.close();
				}
			}
		});
	}

	/**
	 * This will find references to required views after the view has been successfully inflated.
	 */
	private void findViews()
	{
		codeView = findViewById(R.id.tvCode);
		titleView = findViewById(R.id.tvTitle);
		unitView = findViewById(R.id.tvUnit);
		closeView = findViewById(R.id.ivClose);
		chipContainer = findViewById(R.id.llChipContainer);
	}

	/**
	 * This will bind views.
	 */
	private void bindViews()
	{
		// Only null hides the view. An empty string keeps it visible with no text.
		if (code == null)
		{
			codeView.setVisibility(View.GONE);
		}
		else
		{
			codeView.setText(code);
			codeView.setVisibility(View.VISIBLE);
		}
		if (unit == null)
		{
			unitView.setVisibility(View.GONE);
		}
		else
		{
			unitView.setText(unit);
			unitView.setVisibility(View.VISIBLE);
		}
		titleView.setText(title);
	}

	/**
	 * This will refresh the view.
	 */
	private void refresh()
	{
		// Each setter re-binds all fields. Layout is requested because showing or hiding code and
		// unit changes the chip's size.
		bindViews();
		requestLayout();
		invalidate();
	}

	/**
	 * Hides the close button.
	 */
	public void hideCloseButton()
	{
		// Only the visibility changes. The click listener stays registered.
		closeView.setVisibility(View.GONE);
	}

	/**
	 * @return the search words code.
	 */
	public String getCode()
	{
		return code;
	}

	/**
	 * @return if the chip is selected or not.
	 */
	public boolean getSelected()
	{
		return selected;
	}

	/**
	 * @return the search word title.
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * @return the search word unit.
	 */
	public String getUnit()
	{
		return unit;
	}

	/**
	 * This will set a background drawable to the chip.
	 * @param background to apply.
	 */
	public void setChipBackground(Drawable background)
	{
		// The background goes on the inner container, not on this outer layout.
		chipContainer.setBackground(background);
	}

	/**
	 * This will set the code for the search word to be displayed when chip is rendered.
	 *
	 * @param code of the search word.
	 */
	public void setCode(String code)
	{
		this.code = code;
		refresh();
	}

	/**
	 * This will set an OnJournalSearchWordChipCloseListener to be called when the "close" button is clicked.
	 *
	 * @param listener to be registered to this instance.
	 */
	public void setOnJournalSearchWordChipCloseListener(OnJournalSearchWordChipCloseListener listener)
	{
		this.closeListener = listener;
	}

	/**
	 * This will set the selected state of the chip.
	 *
	 * @param selected to apply.
	 */
	@Override
	public void setSelected(boolean selected)
	{
		// Only the field is stored. super is not called, so the view's own selected and drawable
		// state stays unchanged.
		this.selected = selected;
	}

	/**
	 * This will set the title which is presented in the chip.
	 *
	 * @param title to Display in the chip.
	 */
	public void setTitle(String title)
	{
		this.title = title;
		refresh();
	}

	/**
	 * This will set the unit which is presented in the chip.
	 *
	 * @param unit to display in the chip.
	 */
	public void setUnit(String unit)
	{
		this.unit = unit;
		refresh();
	}
}
