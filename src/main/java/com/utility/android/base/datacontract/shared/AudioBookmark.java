package com.utility.android.base.datacontract.shared;

import java.io.Serializable;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Model class for the audio book audioBookmark
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AudioBookmark implements Serializable {
	/**
	 * This class keeps its timestamp as epoch milliseconds in a string, while ReadingBookmark
	 * keeps epoch seconds.
	 */
	private static final long serialVersionUID = 3168436545933868012L;

	/**
	 * Returns whether this audioBookmark is the same as otherObj.
	 * 
	 * @param otherObj
	 *            the other bookmark to compare this one to.
	 * @return true if the two bookmarks are equal, false if not.
	 */
	@Override
	public boolean equals(final Object otherObj) {
		boolean result = false;

		if (otherObj instanceof AudioBookmark) {
			AudioBookmark mark = (AudioBookmark) otherObj;

			// Part, chapter and position must match, and so must the notes. Two null notes count
			// as equal, but a null note never equals a non-null one. The synced flag, the removed
			// flag and the timestamp are not compared.
			if ((equalsIgnoreNote(mark)
					&& (this.note != null || mark.getNote() == null) && (this.note == null || note
					.equals(mark.getNote())))) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Compares part, chapter and position, ignoring the note.
	 * 
	 * @param otherObj
	 *            the other bookmark to compare this one to.
	 * @return true if part, chapter and position are equal, false if not.
	 */
	public boolean equalsIgnoreNote(final Object otherObj) {
		boolean result = false;

		if (otherObj instanceof AudioBookmark) {
			final AudioBookmark mark = (AudioBookmark) otherObj;

			// Each pair of clauses is a null-safe equality: null matches only null, and otherwise
			// equals() decides. A bookmark from the position-only constructor has part and chapter
			// 0, so it does not match one whose part and chapter are null.
			if (((this.part != null || mark.getPart() == null) && (this.part == null || part
					.equals(mark.getPart())))
					&& ((this.chapter != null || mark.getChapter() == null) && (this.chapter == null || chapter
							.equals(mark.getChapter())))
					&& ((this.position != null || mark.getPosition() == null) && (this.position == null || position
							.equals(mark.getPosition())))) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Returns the note and the sync timestamp of this audioBookmark, keyed by
	 * part, chapter and position.
	 * 
	 * @return a hash map with the note and timestamp
	 */
	@JsonIgnore
	public HashMap<String, String> getMap() {
		final HashMap<String, String> props = new HashMap<String, String>();
		// Keys look like bookmark_AUDIO/1/2/300_note for part 1, chapter 2, position 300. A null
		// part, chapter or position is written as the text null, and a null note or timestamp is
		// stored as a null value.
		props.put("bookmark_AUDIO/" + getPart() + "/" + getChapter() + "/"
				+ getPosition() + "_note", this.getNote());
		props.put("bookmark_AUDIO/" + getPart() + "/" + getChapter() + "/"
				+ getPosition() + "_timestamp", this.getSyncModifiedTime());
		return props;
	}

	@JsonProperty("chapter")
	private Integer chapter;
	@JsonProperty("note")
	private String note;
	@JsonProperty("part")
	private Integer part;
	@JsonProperty("position")
	private Integer position;
	@JsonProperty("syncModifiedTime")
	private String syncModifiedTime;
	/**
	 * The plain booleans default to false when the JSON omits them.
	 */
	@JsonProperty("synced")
	private boolean synced;
	@JsonProperty("removed")
	private boolean removed;

	/**
	 * Default constructor for serialization
	 */
	public AudioBookmark() {
		super();
	}

	/**
	 * Constructor for audioBookmark by position (the only data available)
	 * 
	 * @param newPosition
	 */
	public AudioBookmark(final Integer newPosition) {
		// Part and chapter default to 0 rather than null.
		this.part = 0;
		this.chapter = 0;
		this.note = null;
		this.position = newPosition;
		// The creation time is stored as epoch milliseconds in decimal text.
		this.syncModifiedTime = String.valueOf(String.valueOf(System
				.currentTimeMillis()));
	}

	/**
	 * The note is left null here; setNote can add it later.
	 */
	public AudioBookmark(final Integer newPart, final Integer newChapter,
			final Integer newPosition) {
		this.part = newPart;
		this.chapter = newChapter;
		this.position = newPosition;
		this.syncModifiedTime = String.valueOf(String.valueOf(System
				.currentTimeMillis()));
	}

	/**
	 * Constructor with all the information in it
	 * 
	 * @param newPart
	 * @param newChapter
	 * @param newPosition
	 * @param newNote
	 */
	public AudioBookmark(final Integer newPart, final Integer newChapter,
			final Integer newPosition, final String newNote) {
		this.part = newPart;
		this.chapter = newChapter;
		this.note = newNote;
		this.position = newPosition;
		this.syncModifiedTime = String.valueOf(String.valueOf(System
				.currentTimeMillis()));
	}

	/**
	 * @return the chapter
	 */
	@JsonProperty("chapter")
	public Integer getChapter() {
		return chapter;
	}

	/**
	 * @param chapter
	 *            the chapter to set
	 */
	@JsonProperty("chapter")
	public void setChapter(final Integer chapter) {
		this.chapter = chapter;
	}

	/**
	 * @return the note
	 */
	@JsonProperty("note")
	public String getNote() {
		return note;
	}

	/**
	 * @param note
	 *            the note to set
	 */
	@JsonProperty("note")
	public void setNote(final String note) {
		this.note = note;
	}

	/**
	 * @return the part
	 */
	@JsonProperty("part")
	public Integer getPart() {
		return part;
	}

	/**
	 * @param part
	 *            the part to set
	 */
	@JsonProperty("part")
	public void setPart(final Integer part) {
		this.part = part;
	}

	/**
	 * @return the position
	 */
	@JsonProperty("position")
	public Integer getPosition() {
		return position;
	}

	/**
	 * @param position
	 *            the position to set
	 */
	@JsonProperty("position")
	public void setPosition(final Integer position) {
		this.position = position;
	}

	/**
	 * @return the syncModifiedTime
	 */
	@JsonProperty("syncModifiedTime")
	public String getSyncModifiedTime() {
		return syncModifiedTime;
	}

	/**
	 * @param syncModifiedTime
	 *            the syncModifiedTime to set
	 */
	@JsonProperty("syncModifiedTime")
	public void setSyncModifiedTime(final String syncModifiedTime) {
		this.syncModifiedTime = syncModifiedTime;
	}

	/**
	 * @param synced
	 *            the synced to set
	 */
	@JsonProperty("synced")
	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	/**
	 * @return the synced
	 */
	@JsonProperty("synced")
	public boolean isSynced() {
		return synced;
	}

	/**
	 * @return the removed
	 */
	@JsonProperty("removed")
	public boolean isRemoved() {
		return removed;
	}

	/**
	 * @param removed
	 *            the removed to set
	 */
	@JsonProperty("removed")
	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

}
