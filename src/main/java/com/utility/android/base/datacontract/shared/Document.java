/*
 * Holds one document record as exchanged in JSON through Jackson annotations, and derives reading
 * state from it for the app. Most members are plain accessors bound to the same JSON keys as their
 * fields. The status predicates read the library status string inside attributes. The progress and
 * annotation getters parse the flat string map in userProperties' additional properties: the
 * progress getters look up fixed keys, while the bookmark and highlight getters group keys by a
 * shared stem and build one object per group. Loan and return dates are held only in memory,
 * outside the JSON mapping.
 */
package com.utility.android.base.datacontract.shared;

import android.util.Log;

import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Unknown JSON keys are dropped rather than failing deserialization, and null fields are left out
 * when writing; primitive fields have no null, so they are always written.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class Document extends IPaginatedBusinessObject implements Serializable
{
	/**
	 * Java serialization checks this value when reading a stored instance, so changing it makes
	 * previously serialized documents unreadable.
	 */
	private static final long serialVersionUID = -3438899301516257190L;
	/**
	 * Log tag used by the progress getters when a stored value fails to parse.
	 */
	private static final String TAG = Document.class.getSimpleName();
	
	/**
	 * The list fields start as empty lists, so a new instance or JSON without these keys yields an
	 * empty list instead of null; a setter or an explicit JSON null can still replace them.
	 */
	@JsonProperty("contentCategoryIDs")
    private List<Object> contentCategoryIDs = new ArrayList<Object>();
    @JsonProperty("permissions")
    private Permissions permissions;
    @JsonProperty("attributeCategoryIDs")
    private List<String> attributeCategoryIDs = new ArrayList<String>();
    /**
     * Primitive fields like this one fall back to false or 0 when the JSON key is absent, so
     * absence cannot be told apart from a real false or 0.
     */
    @JsonProperty("documentMasterIsInPublicList")
    private boolean documentMasterIsInPublicList;
    /**
     * Creation and modification times are held as double, while documentMasterCreationTime is held
     * as long.
     */
    @JsonProperty("creationTime")
    private double creationTime;
    @JsonProperty("formatInfo")
    private FormatInfo formatInfo;
    @JsonProperty("userProperties")
    private UserProperties userProperties;
    @JsonProperty("hasThumbnail")
    private boolean hasThumbnail;
    @JsonProperty("versionAccessType")
    private String versionAccessType;
    @JsonProperty("versionDigest")
    private String versionDigest;
    @JsonProperty("userTags")
    private List<Object> userTags = new ArrayList<Object>();
    @JsonProperty("modificationTime")
    private double modificationTime;
    @JsonProperty("format")
    private Format format;
    @JsonProperty("inPublicList")
    private boolean inPublicList;
    @JsonProperty("contentCategories")
    private ContentCategories contentCategories;
    @JsonProperty("numberOfVotes")
    private int numberOfVotes;
    @JsonProperty("versions")
    private Versions versions;
    @JsonProperty("languageCode")
    private String languageCode;
    @JsonProperty("cumulativeVotes")
    private CumulativeVotes cumulativeVotes;
    @JsonProperty("documentMasterID")
    private String documentMasterID;
    /**
     * Fields typed Object are bound by Jackson to generic values such as maps, lists, strings or
     * numbers, so callers must check the runtime type before using them.
     */
    @JsonProperty("bibRecord")
    private Object bibRecord;
    @JsonProperty("javaClass")
    private String javaClass;
    @JsonProperty("fileName")
    private String fileName;
    @JsonProperty("owner")
    private String owner;
    @JsonProperty("attributes")
    private Attributes attributes;
    @JsonProperty("documentPreviews")
    private List<Object> documentPreviews = new ArrayList<Object>();
    @JsonProperty("displayName")
    private String displayName;
    @JsonProperty("documentID")
    private String documentID;
    @JsonProperty("previousOwner")
    private Object previousOwner;
    @JsonProperty("personalVotes")
    private PersonalVotes personalVotes;
    /**
     * Unlike the Object lists above, licenses declares an element type, so Jackson binds each
     * entry to a License.
     */
    @JsonProperty("licenses")
    private List<License> licenses = new ArrayList<License>();
    @JsonProperty("drmType")
    private DrmType drmType;
    @JsonProperty("creator")
    private String creator;
    @JsonProperty("description")
    private Object description;
    @JsonProperty("version")
    private long version;
    @JsonProperty("versionSize")
    private long versionSize;
    @JsonProperty("documentMasterOwner")
    private Object documentMasterOwner;
    @JsonProperty("documentMasterCreationTime")
    private long documentMasterCreationTime;

    /**
     * No args constructor for use in serialization
     * 
     */
    public Document() {
    }

    /**
     * Convenience constructor.
     */
    public Document(String documentId, String author, String format, String isbn, String loanStatus,
            String longDescription, String newest, String publisher, String shortDescription, int starRating,
            String title, long updatedOn, boolean hasFailedUpdate) {

        // Only documentID, attributes, format and cumulativeVotes are filled here; userProperties
        // stays null, so the progress and annotation getters below need setUserProperties first.
        this.documentID = documentId;
        // Created before the attribute setters below, all of which write into this object.
        this.attributes = new Attributes();
        this.attributes.setAuthor(author);
        this.format = new Format();
        // The format argument becomes only the name of a new Format object.
        this.format.setName(format);
        this.attributes.setISBN(isbn);
        this.attributes.setBooksLibraryStatus(loanStatus);
        this.attributes.setBookLongDescription(longDescription);
        this.attributes.setPublishedYear(newest);
        this.attributes.setPublisher(publisher);
        // The star rating is kept inside a new CumulativeVotes, where getCumulativeVotes can later
        // read it.
        CumulativeVotes cv = new CumulativeVotes();
        cv.setStars(starRating);
        this.cumulativeVotes = cv;
        this.attributes.setBookTitle(title);
    }

    /**
     * Each accessor repeats its field's JSON name, so Jackson binds through the getter and setter
     * to the same key; keep the field and accessor names in step when renaming.
     */
    @JsonProperty("documentMasterCreationTime")
    public long getDocumentMasterCreationTime() {
        return documentMasterCreationTime;
    }

    @JsonProperty("documentMasterCreationTime")
    public void setDocumentMasterCreationTime(long documentMasterCreationTime) {
        this.documentMasterCreationTime = documentMasterCreationTime;
    }

    @JsonProperty("previousOwner")
    public Object getPreviousOwner() {
        return previousOwner;
    }

    @JsonProperty("previousOwner")
    public void setPreviousOwner(Object previousOwner) {
        this.previousOwner = previousOwner;
    }

    @JsonProperty("personalVotes")
    public PersonalVotes getPersonalVotes() {
        return personalVotes;
    }

    @JsonProperty("personalVotes")
    public void setPersonalVotes(PersonalVotes personalVotes) {
        this.personalVotes = personalVotes;
    }

    /**
     * Returns the held list itself rather than a copy, so changes a caller makes to it change this
     * document.
     */
    @JsonProperty("licenses")
    public List<License> getLicenses() {
        return licenses;
    }

    @JsonProperty("licenses")
    public void setLicenses(List<License> licenses) {
        this.licenses = licenses;
    }

    @JsonProperty("drmType")
    public DrmType getDrmType() {
        return drmType;
    }

    @JsonProperty("drmType")
    public void setDrmType(DrmType drmType) {
        this.drmType = drmType;
    }

    @JsonProperty("creator")
    public String getCreator() {
        return creator;
    }

    @JsonProperty("creator")
    public void setCreator(String creator) {
        this.creator = creator;
    }

    @JsonProperty("version")
    public long getVersion() {
        return version;
    }

    @JsonProperty("version")
    public void setVersion(long version) {
        this.version = version;
    }

    @JsonProperty("documentID")
    public String getDocumentID() {
        return documentID;
    }

    @JsonProperty("documentID")
    public void setDocumentID(String documentID) {
        this.documentID = documentID;
    }

    @JsonProperty("documentMasterOwner")
    public Object getDocumentMasterOwner() {
        return documentMasterOwner;
    }

    @JsonProperty("documentMasterOwner")
    public void setDocumentMasterOwner(Object documentMasterOwner) {
        this.documentMasterOwner = documentMasterOwner;
    }

    @JsonProperty("description")
    public Object getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(Object description) {
        this.description = description;
    }

    @JsonProperty("versionSize")
    public long getVersionSize() {
        return versionSize;
    }

    @JsonProperty("versionSize")
    public void setVersionSize(long versionSize) {
        this.versionSize = versionSize;
    }

    /**
     * Elements are untyped, so Jackson fills this list with whatever generic values the JSON
     * holds.
     */
    @JsonProperty("contentCategoryIDs")
    public List<Object> getContentCategoryIDs() {
        return contentCategoryIDs;
    }

    @JsonProperty("contentCategoryIDs")
    public void setContentCategoryIDs(List<Object> contentCategoryIds) {
        this.contentCategoryIDs = contentCategoryIds;
    }

    @JsonProperty("permissions")
    public Permissions getPermissions() {
        return permissions;
    }

    @JsonProperty("permissions")
    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }

    @JsonProperty("attributeCategoryIDs")
    public List<String> getAttributeCategoryIDs() {
        return attributeCategoryIDs;
    }

    @JsonProperty("attributeCategoryIDs")
    public void setAttributeCategoryIDs(List<String> attributeCategoryIds) {
        this.attributeCategoryIDs = attributeCategoryIds;
    }

    @JsonProperty("documentMasterIsInPublicList")
    public boolean isDocumentMasterIsInPublicList() {
        return documentMasterIsInPublicList;
    }

    @JsonProperty("documentMasterIsInPublicList")
    public void setDocumentMasterIsInPublicList(boolean documentMasterIsInPublicList) {
        this.documentMasterIsInPublicList = documentMasterIsInPublicList;
    }

    @JsonProperty("creationTime")
    public double getCreationTime() {
        return creationTime;
    }

    @JsonProperty("creationTime")
    public void setCreationTime(double creationTime) {
        this.creationTime = creationTime;
    }

    @JsonProperty("formatInfo")
    public FormatInfo getFormatInfo() {
        return formatInfo;
    }

    @JsonProperty("formatInfo")
    public void setFormatInfo(FormatInfo formatInfo) {
        this.formatInfo = formatInfo;
    }

    @JsonProperty("userProperties")
    public UserProperties getUserProperties() {
        return userProperties;
    }

    @JsonProperty("userProperties")
    public void setUserProperties(UserProperties userProperties) {
        this.userProperties = userProperties;
    }

    @JsonProperty("hasThumbnail")
    public boolean isHasThumbnail() {
        return hasThumbnail;
    }

    @JsonProperty("hasThumbnail")
    public void setHasThumbnail(boolean hasThumbnail) {
        this.hasThumbnail = hasThumbnail;
    }

    @JsonProperty("versionAccessType")
    public String getVersionAccessType() {
        return versionAccessType;
    }

    @JsonProperty("versionAccessType")
    public void setVersionAccessType(String versionAccessType) {
        this.versionAccessType = versionAccessType;
    }

    @JsonProperty("versionDigest")
    public String getVersionDigest() {
        return versionDigest;
    }

    @JsonProperty("versionDigest")
    public void setVersionDigest(String versionDigest) {
        this.versionDigest = versionDigest;
    }

    @JsonProperty("userTags")
    public List<Object> getUserTags() {
        return userTags;
    }

    @JsonProperty("userTags")
    public void setUserTags(List<Object> userTags) {
        this.userTags = userTags;
    }

    @JsonProperty("modificationTime")
    public double getModificationTime() {
        return modificationTime;
    }

    @JsonProperty("modificationTime")
    public void setModificationTime(double modificationTime) {
        this.modificationTime = modificationTime;
    }

    @JsonProperty("format")
    public Format getFormat() {
        return format;
    }

    @JsonProperty("format")
    public void setFormat(Format format) {
        this.format = format;
    }

    @JsonProperty("inPublicList")
    public boolean isInPublicList() {
        return inPublicList;
    }

    @JsonProperty("inPublicList")
    public void setInPublicList(boolean inPublicList) {
        this.inPublicList = inPublicList;
    }

    @JsonProperty("contentCategories")
    public ContentCategories getContentCategories() {
        return contentCategories;
    }

    @JsonProperty("contentCategories")
    public void setContentCategories(ContentCategories contentCategories) {
        this.contentCategories = contentCategories;
    }

    @JsonProperty("numberOfVotes")
    public int getNumberOfVotes() {
        return numberOfVotes;
    }

    @JsonProperty("numberOfVotes")
    public void setNumberOfVotes(int numberOfVotes) {
        this.numberOfVotes = numberOfVotes;
    }

    @JsonProperty("versions")
    public Versions getVersions() {
        return versions;
    }

    @JsonProperty("versions")
    public void setVersions(Versions versions) {
        this.versions = versions;
    }

    @JsonProperty("languageCode")
    public String getLanguageCode() {
        return languageCode;
    }

    @JsonProperty("languageCode")
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    @JsonProperty("cumulativeVotes")
    public CumulativeVotes getCumulativeVotes() {
        return cumulativeVotes;
    }

    @JsonProperty("cumulativeVotes")
    public void setCumulativeVotes(CumulativeVotes cumulativeVotes) {
        this.cumulativeVotes = cumulativeVotes;
    }

    @JsonProperty("documentMasterID")
    public String getDocumentMasterID() {
        return documentMasterID;
    }

    @JsonProperty("documentMasterID")
    public void setDocumentMasterID(String documentMasterID) {
        this.documentMasterID = documentMasterID;
    }

    @JsonProperty("bibRecord")
    public Object getBibRecord() {
        return bibRecord;
    }

    @JsonProperty("bibRecord")
    public void setBibRecord(Object bibRecord) {
        this.bibRecord = bibRecord;
    }

    @JsonProperty("javaClass")
    public String getJavaClass() {
        return javaClass;
    }

    @JsonProperty("javaClass")
    public void setJavaClass(String javaClass) {
        this.javaClass = javaClass;
    }

    @JsonProperty("fileName")
    public String getFileName() {
        return fileName;
    }

    @JsonProperty("fileName")
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @JsonProperty("owner")
    public String getOwner() {
        return owner;
    }

    @JsonProperty("owner")
    public void setOwner(String owner) {
        this.owner = owner;
    }

    @JsonProperty("attributes")
    public Attributes getAttributes() {
        return attributes;
    }

    @JsonProperty("attributes")
    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    @JsonProperty("documentPreviews")
    public List<Object> getDocumentPreviews() {
        return documentPreviews;
    }

    @JsonProperty("documentPreviews")
    public void setDocumentPreviews(List<Object> documentPreviews) {
        this.documentPreviews = documentPreviews;
    }

    @JsonProperty("displayName")
    public String getDisplayName() {
        return displayName;
    }

    @JsonProperty("displayName")
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Compares the status string to the enum constant's name ignoring case, so "loan" and "Loan"
     * both match. Unlike the other status checks, missing attributes or a null status return true,
     * so a document with no status counts as loaned.
     */
    @JsonIgnore
    public boolean isLoaned() {
        return (getAttributes() != null && getAttributes().getBooksLibraryStatus() != null) ? 
                (getAttributes().getBooksLibraryStatus().equalsIgnoreCase(DocumentStatus.LOAN.name())) : true;
    }

    /**
     * Returns false when attributes or the status is missing; otherwise the status must equal
     * CAN_LOAN's name ignoring case.
     */
    @JsonIgnore
    public boolean canLoan() {
        return (getAttributes() != null && getAttributes().getBooksLibraryStatus() != null) ? 
                (getAttributes().getBooksLibraryStatus().equalsIgnoreCase(DocumentStatus.CAN_LOAN.name())) : false;
    }

    /**
     * Same pattern as canLoan, matched against WISH.
     */
    @JsonIgnore
    public boolean isWished() {
        return (getAttributes() != null && getAttributes().getBooksLibraryStatus() != null) ? 
                (getAttributes().getBooksLibraryStatus().equalsIgnoreCase(DocumentStatus.WISH.name())) : false;
    }

    /**
     * Same pattern, matched against CAN_WISH; missing status gives false.
     */
    @JsonIgnore
    public boolean canWish() {
        return (getAttributes() != null && getAttributes().getBooksLibraryStatus() != null) ? 
                (getAttributes().getBooksLibraryStatus().equalsIgnoreCase(DocumentStatus.CAN_WISH.name())) : false;
    }

    /**
     * Same pattern, matched against HOLD.
     */
    @JsonIgnore
    public boolean isHold() {
        return (getAttributes() != null && getAttributes().getBooksLibraryStatus() != null) ? 
                (getAttributes().getBooksLibraryStatus().equalsIgnoreCase(DocumentStatus.HOLD.name())) : false;
    }

    /**
     * Same pattern, matched against CAN_HOLD.
     */
    @JsonIgnore
    public boolean canHold() {
        return (getAttributes() != null && getAttributes().getBooksLibraryStatus() != null) ? 
                (getAttributes().getBooksLibraryStatus().equalsIgnoreCase(DocumentStatus.CAN_HOLD.name())) : false;
    }

    /**
     * Matches RESERVATION; because each check compares against one name, at most one of these
     * status predicates can be true at a time.
     */
    @JsonIgnore
    public boolean isReserved() {
        return (getAttributes() != null && getAttributes().getBooksLibraryStatus() != null) ? 
                (getAttributes().getBooksLibraryStatus().equalsIgnoreCase(DocumentStatus.RESERVATION.name())) : false;
    }

    @JsonIgnore
    public boolean isPhysical() {
        return false;
    }

	/** Server document descriptors **/
	public static final String SERVER_DESCRIPTOR_LAST_POSITION_READ = "lastPosition_position";
	/**
	 * These constants are keys into userProperties' additional-properties map; every value there
	 * is a string, and each getter below parses its own value.
	 */
	public static final String SERVER_DESCRIPTOR_LAST_CHAPTER_READ = "lastPosition_sequence";
	public static final String SERVER_DESCRIPTOR_LAST_PART_READ = "lastPosition_part";
	public static final String SERVER_DESCRIPTOR_LAST_POSITION_READ_TS = "lastPosition_timestamp";
	
	/**
	 * Retrieves the last position read for this document.
	 * 
	 * @return position as a {@link String} if present, null if not present.
	 */
    @JsonIgnore
	public String getLastPositionRead() {
		
		// getAdditionalProperties is called on this result directly, so userProperties must be set
		// before this method runs.
		UserProperties userProperties = getUserProperties();
		
		Map<String, String> map = userProperties.getAdditionalProperties();
		final String positionKey = SERVER_DESCRIPTOR_LAST_POSITION_READ;
		
		// A null map and an empty map both lead to the null result.
		if (map != null && !map.isEmpty()) {
			String position = map.get(positionKey);
			
			// An empty string counts as absent; any other value is returned as is, without
			// parsing.
			if (position != null && !position.isEmpty()) {
				return position;
			}
		}
		
		return null;
	}
	
	/**
	 * Retrieves the last chapter read for this document.
	 * 
	 * @return sequence as a {@link Integer} if present, null if not present.
	 */
	@JsonIgnore
	public Integer getLastChapterRead() {
		
		// Like getLastPositionRead, this needs userProperties to be set.
		UserProperties userProperties = getUserProperties();
		
		Map<String, String> map = userProperties.getAdditionalProperties();
		final String positionKey = SERVER_DESCRIPTOR_LAST_CHAPTER_READ;
		
		if (map != null && !map.isEmpty()) {
			String sequence = map.get(positionKey);
			
			// An empty value counts as absent, so parseInt never sees an empty string here.
			if (sequence != null && !sequence.isEmpty()) {
				// "12" gives 12. "3.5", "abc" or " 12" (parseInt does not trim) throw, the failure
				// is logged, and the method falls through to null.
				try {
					return Integer.parseInt(sequence);
				} catch (NumberFormatException nfe) {
					Log.w(TAG, "Unable to parse last chapter read.", nfe);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Retrieves the last part read for this document.
	 * 
	 * @return part as a {@link Integer} if present, null if not present.
	 */
	@JsonIgnore
	public Integer getLastPartRead() {
		
		// Mirrors getLastChapterRead, using the part key.
		UserProperties userProperties = getUserProperties();
		
		Map<String, String> map = userProperties.getAdditionalProperties();
		final String positionKey = SERVER_DESCRIPTOR_LAST_PART_READ;
		
		if (map != null && !map.isEmpty()) {
			String part = map.get(positionKey);
			
			// An unparsable or empty value ends in null, the same result as a missing key.
			if (part != null && !part.isEmpty()) {
				try {
					return Integer.parseInt(part);
				} catch (NumberFormatException nfe) {
					Log.w(TAG, "Unable to parse last part read.", nfe);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Retrieves the timestamp of the last position read as a {@code long}.
	 * 
	 * @return the timestamp returned by the server for the last position
	 *         read, or 0 if it is missing or cannot be parsed.
	 */
    @JsonIgnore
	public long getLastPositionTS() {
		
		// Like the other progress getters, this needs userProperties to be set.
		UserProperties userProperties = getUserProperties();
		
		Map<String, String> map = userProperties.getAdditionalProperties();
		final String positionTSKey = SERVER_DESCRIPTOR_LAST_POSITION_READ_TS;
		
		// Unlike the other progress getters, an empty map or an empty value is not checked first;
		// an empty string reaches parseLong, fails, is logged and ends in 0.
		if (map != null) {
			
			String TS = map.get(positionTSKey);
			
			if (TS != null) {
				try {
					// A value such as "1234567" gives 1234567L; a decimal value such as "12.5"
					// fails parseLong and ends in 0.
					return Long.parseLong(TS);
				} catch (NumberFormatException e) {
					Log.w(TAG, "Expected long value. Could not parse: " + TS);
				}
			}
		}
		
		// 0 stands for missing or unparsable, so a stored timestamp of exactly 0 looks the same as
		// no timestamp.
		return 0L;

	}
	
	/**
	 * Retrieves the audio formatted bookmarks for this document.
	 * 
	 * @return {@link ArrayList} containing all of the {@link AudioBookmark}s
	 *         contained in the server descriptors. Note that this method will
	 *         <em>NOT</em> return <code>null</code> but will return an empty
	 *         list if no descriptors have been set.
	 */
    @JsonIgnore
	public ArrayList<AudioBookmark> getAudioBookmarks() {
		
		// Needs userProperties to be set. Each audio bookmark is spread over several map entries
		// whose keys share a stem and differ in the suffix after the last underscore.
		Map<String, String> map = getUserProperties().getAdditionalProperties();
		
		final String delimiter = "/";
		// Only keys beginning with this text are read. The prefix itself contains an underscore,
		// so lastIndexOf below never returns -1 and substring cannot fail.
		final String smartTouchAudioFormatTransition = "bookmark_AUDIO";
		ArrayList<AudioBookmark> audioBookmarks = new ArrayList<AudioBookmark>();
		
		Map<String, Map<String, String>> bookmarkIdentifierMap = new HashMap<String, Map<String, String>>();
		
		if (map != null && !map.isEmpty()) {
			
			for (String key : map.keySet()) {
				
				if (key != null && key.startsWith(smartTouchAudioFormatTransition)) {
					
					// Example: "bookmark_AUDIO/2/5/1234_note" cuts at its last underscore to the
					// stem "bookmark_AUDIO/2/5/1234". A key with no later underscore, such as
					// "bookmark_AUDIO/2/5/1234", cuts at the prefix's own underscore to "bookmark"
					// and is dropped later for having too few segments.
					int indexOfLastUnderScore = key.lastIndexOf("_");
					String bookmarkIdKey = key.substring(0, indexOfLastUnderScore);
					
					// Builds one inner map per stem that holds the full original keys and their
					// values, so all entries of one bookmark end up together.
					if (!bookmarkIdentifierMap.containsKey(bookmarkIdKey)) {
						bookmarkIdentifierMap.put(bookmarkIdKey, new HashMap<String, String>());
					}
					bookmarkIdentifierMap.get(bookmarkIdKey).put(key, map.get(key));
				}
			}
			
			// HashMap iteration order is unspecified, so the returned list has no defined order.
			for (String documentIdKey : bookmarkIdentifierMap.keySet()) {

				Integer part = null;
				Integer chapter = null;
				Integer position = null;
				
				AudioBookmark audioBookmark = new AudioBookmark();
				
				// For the stem above, the split gives ["bookmark_AUDIO", "2", "5", "1234"]: index
				// 1 is the part, index 2 the chapter, index 3 the position.
				String[] split = documentIdKey.split(delimiter);
				
				// A non-integer part or chapter, or too few segments, skips this bookmark;
				// ArrayIndexOutOfBoundsException is a subclass of the caught
				// IndexOutOfBoundsException.
				try {
					part = Integer.parseInt(split[1]);
					chapter = Integer.parseInt(split[2]);		
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					continue;
				} catch (IndexOutOfBoundsException ioobe) {
					ioobe.printStackTrace();
					continue;
				}
				
				// The position is tried as an int first, then as a double rounded half up, so
				// "1234.6" gives 1235; if both fail or the segment is missing, the bookmark is
				// skipped.
				try {
					position = Integer.parseInt(split[3]);
				} catch (NumberFormatException nfe) {
					try {
						double positionDouble = Double.parseDouble(split[3]);
						position = (int) Math.round(positionDouble);
					} catch (NumberFormatException nfe1) {
						nfe1.printStackTrace();
						continue;
					}
				} catch (IndexOutOfBoundsException ioobe) {
					ioobe.printStackTrace();
					continue;
				}
				
				// Matches substrings of the full original key, and "note" is tested before
				// "timestamp", so a key containing both sets only the note. Entries that match
				// neither are ignored.
				for (String bookmarkIdKey : bookmarkIdentifierMap.get(documentIdKey).keySet()) {
					
					String bookmarkProperty = bookmarkIdentifierMap.get(documentIdKey).get(bookmarkIdKey);
					
					if (bookmarkIdKey.contains("note") ) {
						audioBookmark.setNote(bookmarkProperty);
					}  else if (bookmarkIdKey.contains("timestamp")) {
						audioBookmark.setSyncModifiedTime(bookmarkProperty);
					} 
				}
				
				// Part, chapter and position come from the stem, not from any map value.
				audioBookmark.setPart(part);
				audioBookmark.setPosition(position);
				audioBookmark.setChapter(chapter);
				// Every bookmark built here is marked synced, since it came from the server's
				// stored properties.
				audioBookmark.setSynced(true);
				
				audioBookmarks.add(audioBookmark);
			}
		}
		
		return audioBookmarks;
	}
	
	/**
	 * Retrieves the reading formatted bookmarks for this document.
	 * 
	 * @return {@link ArrayList} containing all of the Bookmarks as
	 *         {@link ReadingBookmark}s contained in the server descriptors. Note
	 *         that this method will <em>NOT</em> return <code>null</code> but
	 *         will return an empty list if no descriptors have been set.
	 */
	@JsonIgnore
	public ArrayList<ReadingBookmark> getReadingBookmarks() {

		// Needs userProperties to be set; entries are grouped by stem as in getAudioBookmarks.
		Map<String, String> map = getUserProperties().getAdditionalProperties();

		final String bookmarkSmartTouchReadingPrefix = "bookmark";
		ArrayList<ReadingBookmark> readingBookmarks = new ArrayList<ReadingBookmark>();

		Map<String, Map<String, String>> bookmarkIdentifierMap = new HashMap<String, Map<String, String>>();

		if (map != null && !map.isEmpty()) {

			for (String key : map.keySet()) {

				// The prefix check includes the underscore, so keys that merely begin with
				// "bookmark" but lack it are skipped.
				if (key != null && key.startsWith(bookmarkSmartTouchReadingPrefix + "_")) {

					// replaceAll removes every "bookmark_" in the key, not only the leading one.
					// Example: "bookmark_abc_page" becomes "abc_page", which is cut at its last
					// underscore to "abc".
					String bookmarkIdKey = key.replaceAll(bookmarkSmartTouchReadingPrefix + "_", "");
					
					int indexOfLastUnderScore = bookmarkIdKey.lastIndexOf("_");
					
					// The remainder must still contain an underscore. For "bookmark_abc" it is
					// "abc", lastIndexOf returns -1, substring throws, and the whole call fails.
					bookmarkIdKey = bookmarkIdKey.substring(0, indexOfLastUnderScore);	

					if (!bookmarkIdentifierMap.containsKey(bookmarkIdKey)) {
						bookmarkIdentifierMap.put(bookmarkIdKey, new HashMap<String, String>());
					}

					bookmarkIdentifierMap.get(bookmarkIdKey).put(key, map.get(key));
				}
			}

			for (String documentIdKey : bookmarkIdentifierMap.keySet()) {

				ReadingBookmark readingBookmark = new ReadingBookmark();

				// The stem, with the prefix removed, is stored under "bookmark_start".
				readingBookmark.put("bookmark_start", documentIdKey);

				for (String bookmarkIdKey : bookmarkIdentifierMap.get(documentIdKey).keySet()) {

					String bookmarkProperty = bookmarkIdentifierMap.get(documentIdKey).get(bookmarkIdKey);
					
					// Each test runs on the full original key, stem included, and the first match
					// wins through continue, so the order of these tests decides where an entry
					// goes. A key that matches none is dropped.
					if (bookmarkIdKey.contains("timestamp")) {
                        // replace removes every literal "bookmark_" from the value before storing
                        // it.
                        readingBookmark.put("modified_time_sync",
								bookmarkProperty.replace(bookmarkSmartTouchReadingPrefix + "_", ""));
						continue;
					}
					
					if (bookmarkIdKey.contains("context")) {
                        readingBookmark.put("bookmark_content",
								bookmarkProperty.replace(bookmarkSmartTouchReadingPrefix + "_", ""));
						continue;
					}
					
					if (bookmarkIdKey.contains("name")) {
                        readingBookmark.put("bookmark_type",
								bookmarkProperty.replace(bookmarkSmartTouchReadingPrefix + "_", ""));
						continue;
					}

					if (bookmarkIdKey.contains("note")) {
                        readingBookmark.put("bookmark_note",
								bookmarkProperty.replace(bookmarkSmartTouchReadingPrefix + "_", ""));
						continue;
					}
					
					if (bookmarkIdKey.contains("page")) {
                        readingBookmark.put("bookmark_page",
								bookmarkProperty.replace(bookmarkSmartTouchReadingPrefix + "_", ""));
						continue;
					}
				}
				// The flag is stored as the string "true", since values are put as strings.
				readingBookmark.put("synced", String.valueOf(true));
				readingBookmarks.add(readingBookmark);
			}
		}

		return readingBookmarks;
	}
	
	/**
	 * Retrieves the reading formatted highlights for this document.
	 * 
	 * @return {@link ArrayList} containing all of the Highlights as
	 *         {@link ReadingHighlight}s contained in the server descriptors. Note
	 *         that this method will <em>NOT</em> return <code>null</code> but
	 *         will return an empty list if no descriptors have been set.
	 */
	@JsonIgnore
	public ArrayList<ReadingHighlight> getReadingHighlights() {

		// Needs userProperties to be set. This follows getReadingBookmarks with the "highlight"
		// prefix, and the same underscore rule applies to the remainder.
		Map<String, String> map = getUserProperties().getAdditionalProperties();
		
		final String highlightSmartTouchReadingPrefix = "highlight";
		ArrayList<ReadingHighlight> readingHighlights = new ArrayList<ReadingHighlight>();

		Map<String, Map<String, String>> highlightIdentifierMap = new HashMap<String, Map<String, String>>();

		if (map != null && !map.isEmpty()) {

			for (String key : map.keySet()) {

				if (key != null && key.startsWith(highlightSmartTouchReadingPrefix + "_")) {
					// As with bookmarks, replaceAll strips every "highlight_" in the key.
					// "highlight_x1_note" becomes "x1_note" and is grouped under "x1".
					String bookmarkIdKey = key.replaceAll(highlightSmartTouchReadingPrefix + "_", "");
					
					int indexOfLastUnderScore = bookmarkIdKey.lastIndexOf("_");
					
					bookmarkIdKey = bookmarkIdKey.substring(0, indexOfLastUnderScore);

					if (!highlightIdentifierMap.containsKey(bookmarkIdKey)) {
						highlightIdentifierMap.put(bookmarkIdKey, new HashMap<String, String>());
					}

					highlightIdentifierMap.get(bookmarkIdKey).put(key, map.get(key));
				}
			}

			for (String documentIdKey : highlightIdentifierMap.keySet()) {
				
				ReadingHighlight readingHighlight = new ReadingHighlight();
				
				// Highlights reuse the bookmark field names for the stem and for the properties
				// below.
				readingHighlight.put("bookmark_start", documentIdKey);

				for (String bookmarkIdKey : highlightIdentifierMap.get(documentIdKey).keySet()) {

					String highlightProperty = highlightIdentifierMap.get(documentIdKey).get(bookmarkIdKey);
					
					// Tests run in the same first-match order as for bookmarks, on the full
					// original key.
					if (bookmarkIdKey.contains("timestamp")) {
                        readingHighlight.put("modified_time_sync",
								highlightProperty.replace(highlightSmartTouchReadingPrefix + "_", ""));
						continue;
					}
					
					if (bookmarkIdKey.contains("context")) {
                        readingHighlight.put("bookmark_content",
								highlightProperty.replace(highlightSmartTouchReadingPrefix + "_", ""));
						continue;
					}
					
					if (bookmarkIdKey.contains("name")) {
                        readingHighlight.put("bookmark_type",
								highlightProperty.replace(highlightSmartTouchReadingPrefix + "_", ""));
						continue;
					}

					if (bookmarkIdKey.contains("note")) {
                        readingHighlight.put("bookmark_note",
								highlightProperty.replace(highlightSmartTouchReadingPrefix + "_", ""));
						continue;
					}
					
					if (bookmarkIdKey.contains("page")) {
                        readingHighlight.put("bookmark_page",
								highlightProperty.replace(highlightSmartTouchReadingPrefix + "_", ""));
						continue;
					}
					
					// Tested last, and unlike the others it is stored through a setter rather than
					// put. "endLocation" contains none of the earlier test words, so those tests
					// do not claim it; a new test placed earlier must also avoid matching it.
					if (bookmarkIdKey.contains("endLocation")) {
						readingHighlight.setEndLocation(highlightProperty.replace(highlightSmartTouchReadingPrefix + "_", ""));
						continue;
					}
				}
				// Like bookmarks, every highlight built here is marked synced.
				readingHighlight.put("synced", String.valueOf(true));
				readingHighlights.add(readingHighlight);
			}
		}

		return readingHighlights;
	}
	
	/**
	 * Determines if this document is one of the preinstalled or provisioned
	 * documents.
	 * 
	 * @return true if this {@link Document} is provisioned and false if this
	 *         {@link Document} is not provisioned.
	 */
    @JsonIgnore
	public boolean isProvisionedDocument() {
		
		// Matches either of two fixed identifiers exactly, or any identifier beginning with
		// "preinstallbook". The equals calls accept a null documentID, but startsWith then runs on
		// it, so documentID must be set.
		if (("ap8dz9".equals(documentID)) || ("at6d89".equals(documentID)) ||
        documentID.startsWith("preinstallbook")) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * These fields have no JSON annotation and their accessors are ignored, so Jackson neither
	 * reads nor writes them; they are filled only through the setters below.
	 */
	private LoanDate loanDate;
	private ReturnDate returnDate;

    @JsonIgnore
	public LoanDate getLoanDate() {
		return loanDate;
	}
	
    @JsonIgnore
	public void setLoanDate(LoanDate loanDate) {
		this.loanDate = loanDate;
	}
	
    @JsonIgnore
	public ReturnDate getReturnDate() {
		return returnDate;
	}
	
    @JsonIgnore
	public void setReturnDate(ReturnDate returnDate) {
		this.returnDate = returnDate;
	}

    /**
     * Returns false when personalVotes is missing; otherwise it returns that object's favorite
     * flag.
     */
    @JsonIgnore
	public boolean isFavorite() {
		boolean isFavorite = false;
		if (getPersonalVotes() != null) {
			isFavorite = getPersonalVotes().isFavorite();
		}
		return isFavorite;
	}
}
