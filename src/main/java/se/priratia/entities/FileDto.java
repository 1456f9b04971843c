/*
 * Adds file content, held as a String, to the file metadata in FileInfoDto. It reads the "Content"
 * key from JSON, and Parcel construction is delegated to the superclass. Instances sort by file
 * name with case ignored.
 */
package se.priratia.entities;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import se.priratia.journal.entities.FileInfoDto;
import se.priratia.journal.entities.NoteFileConnectionDto;

public class FileDto extends FileInfoDto {

	private final static long serialVersionUID = 1L;

	@SerializedName("Content")
	private String content;

	/**
	 * another must be a FileDto, or the cast throws. For example, "b.pdf" compared with "A.pdf"
	 * gives a positive result because case is ignored.
	 */
	@Override
	public int compareTo(Object another) {
		final FileInfoDto file = (FileDto) another;
		return this.getName().compareToIgnoreCase(file.getName());
	}

	public String getContent() {
		return this.content;
	}

	@Override
	public String getUniqueKey() {
		return super.getUniqueKey(this.getClass().getSimpleName());
	}

	public void setContent(String content) {
		this.content = content;
	}

  /**
   * The superclass reads its own fields from the Parcel; content is not read from it and must be
   * passed in separately.
   */
  public FileDto(Parcel in, String content) {
    super(in);
    this.content = content;
  }

  public FileDto(Integer aFileInfoId, String name, Date createTime, String extension, int size, Integer groupId, Boolean approved, Integer deletedBy, Integer authorId, Integer companyId, String additionalInfo, String url, Date lastUpdatedTime, String fileType, List<NoteFileConnectionDto> noteFileConnections, String content) {
    super(aFileInfoId, name, createTime, extension, size, groupId, approved, deletedBy, authorId, companyId, additionalInfo, url, lastUpdatedTime, fileType, noteFileConnections);
    this.content = content;
  }

	/**
	 * The no-argument constructor leaves content null.
	 */
	public FileDto() {}
}
