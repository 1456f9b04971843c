/*
 * Carries one of a saved note's search words as Gson reads it, with its id inherited from
 * BaseEntity<Integer>. When an unsigned note is edited, the editor adds these ids back to the
 * subject as checked words.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.BaseEntity;

/**
 * A search word chosen in a saved note, with its readable path in the search-word tree.
 */
public class NoteSearchWordViewDto extends BaseEntity<Integer>
{
	@SerializedName("Code")
	private String code;

	@SerializedName("Title")
	private String title;

	@SerializedName("Path")
	private String path;

	@SerializedName("Unit")
	private String unit;

	@SerializedName("Type")
	private String type;

	public String getCode()
	{
		return this.code;
	}

	public String getTitle()
	{
		return this.title;
	}

	public String getPath()
	{
		return this.path;
	}

	public String getUnit()
	{
		return this.unit;
	}

	public String getType()
	{
		return this.type;
	}

	@Override
	public String getUniqueKey()
	{
		// Passes the run-time simple class name to BaseEntity's keyed getUniqueKey, so a subclass
		// would pass its own name.
		return super.getUniqueKey(this.getClass().getSimpleName());
	}
}
