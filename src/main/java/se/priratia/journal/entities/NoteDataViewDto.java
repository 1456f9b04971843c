/*
 * Holds one subject row of a saved note as Gson reads it from the server's JSON. The private
 * fields are named by @SerializedName and have getters only, so they get their values only through
 * deserialization.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One subject of a saved note as the server shows it: title, order, the entered data and the
 * chosen search words.
 */
public class NoteDataViewDto implements Serializable
{
	/**
	 * JournalWriteNoteFragment's fillIn compares this title with a template subject's name2 to put
	 * the saved value back into that subject.
	 */
	@SerializedName("Title")
	private String title;

	@SerializedName("OrderId")
	private int orderId;

	@SerializedName("Data")
	private String data;

	@SerializedName("Type")
	private String type;

	@SerializedName("Subject")
	private SubjectDto subject;

	@SerializedName("SearchWords")
	private List<NoteSearchWordViewDto> searchWords;

	public String getTitle()
	{
		return this.title;
	}

	public int getOrderId()
	{
		return this.orderId;
	}

	public String getData()
	{
		return this.data;
	}

	public String getType()
	{
		return this.type;
	}

	public SubjectDto getSubject()
	{
		return this.subject;
	}

	public List<NoteSearchWordViewDto> getSearchWords()
	{
		return this.searchWords;
	}
}
