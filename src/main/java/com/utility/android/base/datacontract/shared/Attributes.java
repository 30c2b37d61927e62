/*
 * Holds one flat set of optional values, mostly Strings plus two Longs, which Jackson 1.x reads
 * from and writes to a JSON object. Most keys in that object are GUID-style strings, and one is
 * the plain "rating" key. Each private field is annotated with its JSON key, and the matching
 * getter and setter repeat that key. On reading, Jackson fills the object through the setters; on
 * writing, it reads the values back through the getters. No call order is required and no state
 * lives outside the instance. The only computed value is a ten-character prefix of publishedDate,
 * which is left out of the JSON form.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * With ignoreUnknown set, JSON keys that match no property here are skipped rather than making the
 * whole read fail, so a payload with extra keys still binds. The NON_NULL rule on the next line
 * leaves any still-null property out of the written JSON instead of writing it as an explicit
 * null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
public class Attributes implements Serializable
{
	/**
	 * Java object serialization checks this fixed value when reading an instance back. If the
	 * value changes, previously serialized instances fail to load with InvalidClassException. If
	 * fields are added or removed and the value is kept, old streams still load: new fields stay
	 * null and dropped ones are ignored.
	 */
	private static final long serialVersionUID = 2654227486437574887L;

	/**
	 * The quoted string is the exact JSON key. A Java identifier cannot contain hyphens, so the
	 * field name swaps them for underscores, and most fields also get a leading underscore. The
	 * Java name plays no part in binding, because the annotation alone sets the key.
	 */
	@JsonProperty("24293836-2f0e-4362-a38d-0f9a2f9f80f7")
    private String 	_24293836_2f0e_4362_a38d_0f9a2f9f80f7;
    
    @JsonProperty("787806d4-2539-11e3-9851-f23c91aec05e")
    private String 	_787806d4_2539_11e3_9851_f23c91aec05e;     
    
    @JsonProperty("d562fc92-308f-44c5-8e17-fd024d13d0ce")
    private String 	_d562fc92_308f_44c5_8e17_fd024d13d0ce;
    
    @JsonProperty("698cc249-d052-4b0b-ae96-df0bd7967c2f")
    private String 	_698cc249_d052_4b0b_ae96_df0bd7967c2f;    
    
    @JsonProperty("99af1207-9f83-4491-a45e-9b07cecab2f6")
    private String 	_99af1207_9f83_4491_a45e_9b07cecab2f6;

    @JsonProperty("ac67473f-8084-4bf1-acbc-88209db43a0c")
    private String 	_ac67473f_8084_4bf1_acbc_88209db43a0c;

    @JsonProperty("5373ce36-20cd-47c9-9c33-74d0e77b57b7")
    private String 	_5373ce36_20cd_47c9_9c33_74d0e77b57b7;

    @JsonProperty("c9f0c626-009e-47cf-ba06-7158186ec6af")
    private String 	_c9f0c626_009e_47cf_ba06_7158186ec6af;      
    
    /**
     * This field has no leading underscore, unlike its neighbours. Its accessors are named
     * getBe939ea6_.../setBe939ea6_..., which matters only to Java callers, not to the JSON
     * mapping.
     */
    @JsonProperty("be939ea6-3df8-4a19-adbb-b9b808557dda")
    private String 	be939ea6_3df8_4a19_adbb_b9b808557dda;      
    
    @JsonProperty("6cb954da-8509-4a1d-bd2e-befc376424e2")
    private String 	_6cb954da_8509_4a1d_bd2e_befc376424e2;    

    @JsonProperty("69db7fbb-8566-4017-ad5c-4fffa6aa223f")
    private String 	_69db7fbb_8566_4017_ad5c_4fffa6aa223f;

    /**
     * The description text is stored exactly as received, with no trimming or length limit applied
     * here.
     */
    @JsonProperty("f312e645-a3c9-46a9-b7ca-fce072a1cd65")
    private String 	bookLongDescription;

    @JsonProperty("a95ae1a4-23d6-4f99-a306-4c64c0d8b1ea")
    private String 	a95ae1a4_23d6_4f99_a306_4c64c0d8b1ea;
    
    /**
     * This is the raw published-date text. getPublishedDateFormatted reads it and returns only its
     * first ten characters.
     */
    @JsonProperty("d35e3b52-7973-46d3-b3b3-c06a13877ebe")
    private String 	publishedDate;
    
    /**
     * This is a separate key from publishedDate. Nothing in this class derives one from the other
     * or keeps the two consistent.
     */
    @JsonProperty("264a88e1-62df-4291-95bd-e1c8ae3ed544")
    private String 	publishedYear;
    
    @JsonProperty("947e7aab-6784-460a-9fa5-7faed9475a92")
    private String 	_947e7aab_6784_460a_9fa5_7faed9475a92;
    
    @JsonProperty("2f02429a-4102-4990-a6a4-1eb96b8a2a48")
    private String 	booksLibraryStatus;
    
    @JsonProperty("029437ac-03bb-469f-963a-782fadeda9fa")
    private String 	_029437ac_03bb_469f_963a_782fadeda9fa;    
    
    @JsonProperty("08e63728-7013-416e-9ab0-6d6a31a06300")
    private String 	_08e63728_7013_416e_9ab0_6d6a31a06300;    

    @JsonProperty("565a361a-0dee-4980-9676-692060d97e07")
    private String 	_565a361a_0dee_4980_9676_692060d97e07;    

    /**
     * This field is named date, but its accessors are getDueDate and setDueDate, so search for
     * those names to find where it is read or written.
     */
    @JsonProperty("0bc56cdc-1bee-4b0d-a4a5-00b79831a1ed")
    private String 	date;    
    
    @JsonProperty("44cc1c3a-2313-44ce-924f-4a486e2e8d8f")
    private String 	_44cc1c3a_2313_44ce_924f_4a486e2e8d8f;    

    @JsonProperty("6d87dc63-ac85-41e3-a48f-78debcf03004")
    private String 	_6d87dc63_ac85_41e3_a48f_78debcf03004;
    
    @JsonProperty("1203e8e3-f439-49cd-ab02-6286d2592eb3")
    private String 	_1203e8e3_f439_49cd_ab02_6286d2592eb3;

    @JsonProperty("9f21c7da-7df8-43f7-8203-bc809aeb9c38")
    private String 	_9f21c7da_7df8_43f7_8203_bc809aeb9c38;    

    @JsonProperty("254c53cf-efe2-4296-b0fb-7abeb8a94ae0")
    private String 	_254c53cf_efe2_4296_b0fb_7abeb8a94ae0;
    
    @JsonProperty("223eb465-4cd9-4ae4-8253-8d03f14f47d4")
    private String 	_223eb465_4cd9_4ae4_8253_8d03f14f47d4;
    
    @JsonProperty("0e5b4fb6-d020-41cc-81fc-1cee39fe6113")
    private String 	_0e5b4fb6_d020_41cc_81fc_1cee39fe6113;
    
    @JsonProperty("ce71481b-34de-4b81-9cd7-8c893ada9cb8")
    private String 	ce71481b_34de_4b81_9cd7_8c893ada9cb8;
    
    @JsonProperty("a34ea60d-6a1e-4869-aee2-73e0c01daa95")
    private String 	a34ea60d_6a1e_4869_aee2_73e0c01daa95;
    
    @JsonProperty("c5c0941e-dfe6-4ee4-a6e4-525d0aa6154b")
    private String 	c5c0941e_dfe6_4ee4_a6e4_525d0aa6154b;
    
    /**
     * The value is kept as a String rather than a boolean, so any caller that needs a yes/no
     * answer must interpret the text itself.
     */
    @JsonProperty("a0c1acf5-49b2-4231-ab0b-28f8470a9eb7")
    private String 	ageRestricted;
    
    @JsonProperty("24849f04-cf5b-4167-93cb-dac57eb80959")
    private String 	_24849f04_cf5b_4167_93cb_dac57eb80959;

    @JsonProperty("48f6feee-9f39-4ecb-8f57-bc82678fb31d")
    private String 	_48f6feee_9f39_4ecb_8f57_bc82678fb31d;
    
    /**
     * The title is stored as sent, and it is null whenever its key is missing from the input.
     */
    @JsonProperty("65534960-94f7-4cb8-b473-d2ce34740f44")
    private String 	bookTitle;
    
    @JsonProperty("86bd46fb-33b9-44e7-8887-c083d8f73699")
    private String 	isbn;
    
    @JsonProperty("8af805fc-27c2-4753-af4e-24f8e680bfff")
    private String 	publisher;
    
    /**
     * The type is Long rather than long, so an absent key leaves null instead of 0. Any caller
     * that unboxes this value must test for null first, or it will get a NullPointerException.
     */
    @JsonProperty("5f254a1a-4c36-4dbf-9afe-6ae6b1f53466")
    private Long 	size;

    @JsonProperty("20514d7d-7591-49a4-a62d-f5c02a8f5edd")
    private String 	author;   

    @JsonProperty("9ce2d40f-d0b8-42e9-a564-7f7c61a6daba")
    private String 	_9ce2d40f_d0b8_42e9_a564_7f7c61a6daba;

    @JsonProperty("14848007-a1b2-430b-9c79-d9a26f63ad66")
    private String 	_14848007_a1b2_430b_9c79_d9a26f63ad66;
    
    /**
     * The price is held as text with no numeric parsing. Arithmetic needs a conversion by the
     * caller, and priceCurrency is carried in a separate field.
     */
    @JsonProperty("5c623967-f4d7-48f7-a749-25445214f875")
    private String 	price;
    
    @JsonProperty("88a312b0-bc45-4c03-848b-ea6abde92ad2")
    private String 	priceCurrency;
    
    @JsonProperty("07f7cccc-e263-4cef-a3d3-0226733082b8")
    private String 	guaranteedAvailability;
    
    /**
     * Unlike every other property, this one uses the literal key "rating". A payload that sends it
     * under a GUID-style key would not bind here.
     */
    @JsonProperty("rating")
    private String 	rating;

    @JsonProperty("1d5a57aa-4c18-402e-9dbf-0dad6db5ad2d")
    private String 	narrator;
    
    /**
     * Like size, this is a nullable Long: absent input leaves null, and null is omitted again on
     * output.
     */
    @JsonProperty("ac225e8c-acdd-4979-b4e3-c3cfd22ccf51")
    private Long 	duration;

    
    /**
     * Jackson builds the object through this no-argument constructor before calling the annotated
     * setters, so every field starts as null. Any property missing from the input stays null.
     */
    public Attributes() {}    
    
    /**
     * Each getter and setter repeats its field's key. When renaming a key, change all three
     * annotations together so Jackson merges field, getter and setter into one property instead of
     * seeing different names.
     */
    @JsonProperty("24293836-2f0e-4362-a38d-0f9a2f9f80f7")
	public String get_24293836_2f0e_4362_a38d_0f9a2f9f80f7() {
		return _24293836_2f0e_4362_a38d_0f9a2f9f80f7;
	}

    /**
     * The setter stores whatever it is given, including null. A null value makes the key disappear
     * from the serialized JSON because of the class-level NON_NULL rule.
     */
    @JsonProperty("24293836-2f0e-4362-a38d-0f9a2f9f80f7")
	public void set_24293836_2f0e_4362_a38d_0f9a2f9f80f7(
			String _24293836_2f0e_4362_a38d_0f9a2f9f80f7) {
		this._24293836_2f0e_4362_a38d_0f9a2f9f80f7 = _24293836_2f0e_4362_a38d_0f9a2f9f80f7;
	}
	
    @JsonProperty("787806d4-2539-11e3-9851-f23c91aec05e")
	public String get_787806d4_2539_11e3_9851_f23c91aec05e() {
		return _787806d4_2539_11e3_9851_f23c91aec05e;
	}

    @JsonProperty("787806d4-2539-11e3-9851-f23c91aec05e")
	public void set_787806d4_2539_11e3_9851_f23c91aec05e(
			String _787806d4_2539_11e3_9851_f23c91aec05e) {
		this._787806d4_2539_11e3_9851_f23c91aec05e = _787806d4_2539_11e3_9851_f23c91aec05e;
	}
	
    @JsonProperty("d562fc92-308f-44c5-8e17-fd024d13d0ce")
	public String get_d562fc92_308f_44c5_8e17_fd024d13d0ce() {
		return _d562fc92_308f_44c5_8e17_fd024d13d0ce;
	}

    @JsonProperty("d562fc92-308f-44c5-8e17-fd024d13d0ce")
	public void set_d562fc92_308f_44c5_8e17_fd024d13d0ce(
			String _d562fc92_308f_44c5_8e17_fd024d13d0ce) {
		this._d562fc92_308f_44c5_8e17_fd024d13d0ce = _d562fc92_308f_44c5_8e17_fd024d13d0ce;
	}

	@JsonProperty("698cc249-d052-4b0b-ae96-df0bd7967c2f")
	public String get_698cc249_d052_4b0b_ae96_df0bd7967c2f() {
		return _698cc249_d052_4b0b_ae96_df0bd7967c2f;
	}

	@JsonProperty("698cc249-d052-4b0b-ae96-df0bd7967c2f")
	public void set_698cc249_d052_4b0b_ae96_df0bd7967c2f(
			String _698cc249_d052_4b0b_ae96_df0bd7967c2f) {
		this._698cc249_d052_4b0b_ae96_df0bd7967c2f = _698cc249_d052_4b0b_ae96_df0bd7967c2f;
	}

	@JsonProperty("99af1207-9f83-4491-a45e-9b07cecab2f6")
	public String get_99af1207_9f83_4491_a45e_9b07cecab2f6() {
		return _99af1207_9f83_4491_a45e_9b07cecab2f6;
	}

	@JsonProperty("99af1207-9f83-4491-a45e-9b07cecab2f6")
	public void set_99af1207_9f83_4491_a45e_9b07cecab2f6(
			String _99af1207_9f83_4491_a45e_9b07cecab2f6) {
		this._99af1207_9f83_4491_a45e_9b07cecab2f6 = _99af1207_9f83_4491_a45e_9b07cecab2f6;
	}

	@JsonProperty("ac67473f-8084-4bf1-acbc-88209db43a0c")
	public String get_ac67473f_8084_4bf1_acbc_88209db43a0c() {
		return _ac67473f_8084_4bf1_acbc_88209db43a0c;
	}

	@JsonProperty("ac67473f-8084-4bf1-acbc-88209db43a0c")
	public void  set_ac67473f_8084_4bf1_acbc_88209db43a0c(
			String _ac67473f_8084_4bf1_acbc_88209db43a0c) {
		this._ac67473f_8084_4bf1_acbc_88209db43a0c = _ac67473f_8084_4bf1_acbc_88209db43a0c;
	}
	
    @JsonProperty("5373ce36-20cd-47c9-9c33-74d0e77b57b7")
    public String get_5373ce36_20cd_47c9_9c33_74d0e77b57b7() {
		return _5373ce36_20cd_47c9_9c33_74d0e77b57b7;
	}

    
    @JsonProperty("5373ce36-20cd-47c9-9c33-74d0e77b57b7")
	public void set_5373ce36_20cd_47c9_9c33_74d0e77b57b7(
			String _5373ce36_20cd_47c9_9c33_74d0e77b57b7) {
		this._5373ce36_20cd_47c9_9c33_74d0e77b57b7 = _5373ce36_20cd_47c9_9c33_74d0e77b57b7;
	}

    @JsonProperty("c9f0c626-009e-47cf-ba06-7158186ec6af")
    public String get_c9f0c626_009e_47cf_ba06_7158186ec6af() {
		return _c9f0c626_009e_47cf_ba06_7158186ec6af;
	}
    
	@JsonProperty("c9f0c626-009e-47cf-ba06-7158186ec6af")
	public void set_c9f0c626_009e_47cf_ba06_7158186ec6af(
			String _c9f0c626_009e_47cf_ba06_7158186ec6af) {
		this._c9f0c626_009e_47cf_ba06_7158186ec6af = _c9f0c626_009e_47cf_ba06_7158186ec6af;
	}

    /**
     * The getter name drops the underscore-prefixed form used by most other accessors. Binding is
     * unaffected, since the annotation fixes the key.
     */
    @JsonProperty("be939ea6-3df8-4a19-adbb-b9b808557dda")
    public String getBe939ea6_3df8_4a19_adbb_b9b808557dda() {
		return be939ea6_3df8_4a19_adbb_b9b808557dda;
	}
	
	@JsonProperty("be939ea6-3df8-4a19-adbb-b9b808557dda")
	public void setBe939ea6_3df8_4a19_adbb_b9b808557dda(
			String be939ea6_3df8_4a19_adbb_b9b808557dda) {
		this.be939ea6_3df8_4a19_adbb_b9b808557dda = be939ea6_3df8_4a19_adbb_b9b808557dda;
	}	
    
	/**
	 * The method names lack the leading underscore that the field has. Java callers must use
	 * get6cb954da_... and set6cb954da_..., while JSON still uses the hyphenated key.
	 */
	@JsonProperty("6cb954da-8509-4a1d-bd2e-befc376424e2")
    public String get6cb954da_8509_4a1d_bd2e_befc376424e2() {
		return _6cb954da_8509_4a1d_bd2e_befc376424e2;
	}
	
	@JsonProperty("6cb954da-8509-4a1d-bd2e-befc376424e2")
	public void set6cb954da_8509_4a1d_bd2e_befc376424e2(
			String _6cb954da_8509_4a1d_bd2e_befc376424e2) {
		this._6cb954da_8509_4a1d_bd2e_befc376424e2 = _6cb954da_8509_4a1d_bd2e_befc376424e2;
	}	
	
	@JsonProperty("69db7fbb-8566-4017-ad5c-4fffa6aa223f")
	public String get69db7fbb_8566_4017_ad5c_4fffa6aa223f() {
		return _69db7fbb_8566_4017_ad5c_4fffa6aa223f;
	}
	
	@JsonProperty("69db7fbb-8566-4017-ad5c-4fffa6aa223f")
	public void set69db7fbb_8566_4017_ad5c_4fffa6aa223f(
			String _69db7fbb_8566_4017_ad5c_4fffa6aa223f) {
		this._69db7fbb_8566_4017_ad5c_4fffa6aa223f = _69db7fbb_8566_4017_ad5c_4fffa6aa223f;
	}
	
	@JsonProperty("f312e645-a3c9-46a9-b7ca-fce072a1cd65")
	public String getBookLongDescription() {
		return bookLongDescription;
	}
	
	@JsonProperty("f312e645-a3c9-46a9-b7ca-fce072a1cd65")
	public void setBookLongDescription(String bookLongDescription) {
		this.bookLongDescription = bookLongDescription;
	}
	
	
	@JsonProperty("a95ae1a4-23d6-4f99-a306-4c64c0d8b1ea")
	public String getA95ae1a4_23d6_4f99_a306_4c64c0d8b1ea() {
		return a95ae1a4_23d6_4f99_a306_4c64c0d8b1ea;
	}
	
	@JsonProperty("a95ae1a4-23d6-4f99-a306-4c64c0d8b1ea")
	public void setA95ae1a4_23d6_4f99_a306_4c64c0d8b1ea(
			String a95ae1a4_23d6_4f99_a306_4c64c0d8b1ea) {
		this.a95ae1a4_23d6_4f99_a306_4c64c0d8b1ea = a95ae1a4_23d6_4f99_a306_4c64c0d8b1ea;
	}	
	
	/**
	 * This returns the untruncated text. Use getPublishedDateFormatted when only the first ten
	 * characters are wanted.
	 */
	@JsonProperty("d35e3b52-7973-46d3-b3b3-c06a13877ebe")
	public String getPublishedDate() {
		return publishedDate;
	}

	/**
	 * No format check is made here. A value shorter than ten characters is accepted, but it makes
	 * getPublishedDateFormatted return null.
	 */
	@JsonProperty("d35e3b52-7973-46d3-b3b3-c06a13877ebe")
	public void setPublishedDate(String publishedDate) {
		this.publishedDate = publishedDate;
	}

	@JsonProperty("264a88e1-62df-4291-95bd-e1c8ae3ed544")
	public String getPublishedYear() {
		return publishedYear;
	}

	@JsonProperty("264a88e1-62df-4291-95bd-e1c8ae3ed544")
	public void setPublishedYear(String publishedYear) {
		this.publishedYear = publishedYear;
	}

	@JsonProperty("947e7aab-6784-460a-9fa5-7faed9475a92")
	public String get947e7aab_6784_460a_9fa5_7faed9475a92() {
		return _947e7aab_6784_460a_9fa5_7faed9475a92;
	}

	@JsonProperty("947e7aab-6784-460a-9fa5-7faed9475a92")
	public void set947e7aab_6784_460a_9fa5_7faed9475a92(
			String _947e7aab_6784_460a_9fa5_7faed9475a92) {
		this._947e7aab_6784_460a_9fa5_7faed9475a92 = _947e7aab_6784_460a_9fa5_7faed9475a92;
	}
	
	/**
	 * The status is returned as the raw string from the payload. Nothing here limits it to a fixed
	 * set of values.
	 */
	@JsonProperty("2f02429a-4102-4990-a6a4-1eb96b8a2a48")
	public String getBooksLibraryStatus() {
		return booksLibraryStatus;
	}

	@JsonProperty("2f02429a-4102-4990-a6a4-1eb96b8a2a48")
	public void setBooksLibraryStatus(String booksLibraryStatus) {
		this.booksLibraryStatus = booksLibraryStatus;
	}
	
	@JsonProperty("029437ac-03bb-469f-963a-782fadeda9fa")
	public String get029437ac_03bb_469f_963a_782fadeda9fa() {
		return _029437ac_03bb_469f_963a_782fadeda9fa;
	}

	@JsonProperty("029437ac-03bb-469f-963a-782fadeda9fa")
	public void set029437ac_03bb_469f_963a_782fadeda9fa(
			String _029437ac_03bb_469f_963a_782fadeda9fa) {
		this._029437ac_03bb_469f_963a_782fadeda9fa = _029437ac_03bb_469f_963a_782fadeda9fa;
	}
	
	@JsonProperty("08e63728-7013-416e-9ab0-6d6a31a06300")
	public String get08e63728_7013_416e_9ab0_6d6a31a06300() {
		return _08e63728_7013_416e_9ab0_6d6a31a06300;
	}

	@JsonProperty("08e63728-7013-416e-9ab0-6d6a31a06300")
	public void set08e63728_7013_416e_9ab0_6d6a31a06300(
			String _08e63728_7013_416e_9ab0_6d6a31a06300) {
		this._08e63728_7013_416e_9ab0_6d6a31a06300 = _08e63728_7013_416e_9ab0_6d6a31a06300;
	}

	@JsonProperty("565a361a-0dee-4980-9676-692060d97e07")
	public String get565a361a_0dee_4980_9676_692060d97e07() {
		return _565a361a_0dee_4980_9676_692060d97e07;
	}

	@JsonProperty("565a361a-0dee-4980-9676-692060d97e07")
	public void set565a361a_0dee_4980_9676_692060d97e07(
			String _565a361a_0dee_4980_9676_692060d97e07) {
		this._565a361a_0dee_4980_9676_692060d97e07 = _565a361a_0dee_4980_9676_692060d97e07;
	}

	/**
	 * This returns the field named date. The JSON key is the one on that field, not a key derived
	 * from "dueDate".
	 */
	@JsonProperty("0bc56cdc-1bee-4b0d-a4a5-00b79831a1ed")
	public String getDueDate() {
		return date;
	}

	/**
	 * This writes the field named date. Because of NON_NULL, passing null removes the key from the
	 * output.
	 */
	@JsonProperty("0bc56cdc-1bee-4b0d-a4a5-00b79831a1ed")
	public void setDueDate(String date) {
		this.date = date;
	}

	@JsonProperty("44cc1c3a-2313-44ce-924f-4a486e2e8d8f")
	public String get44cc1c3a_2313_44ce_924f_4a486e2e8d8f() {
		return _44cc1c3a_2313_44ce_924f_4a486e2e8d8f;
	}

	@JsonProperty("44cc1c3a-2313-44ce-924f-4a486e2e8d8f")
	public void set44cc1c3a_2313_44ce_924f_4a486e2e8d8f(
			String _44cc1c3a_2313_44ce_924f_4a486e2e8d8f) {
		this._44cc1c3a_2313_44ce_924f_4a486e2e8d8f = _44cc1c3a_2313_44ce_924f_4a486e2e8d8f;
	}

	@JsonProperty("6d87dc63-ac85-41e3-a48f-78debcf03004")
	public String get6d87dc63_ac85_41e3_a48f_78debcf03004() {
		return _6d87dc63_ac85_41e3_a48f_78debcf03004;
	}

	@JsonProperty("6d87dc63-ac85-41e3-a48f-78debcf03004")
	public void set6d87dc63_ac85_41e3_a48f_78debcf03004(
			String _6d87dc63_ac85_41e3_a48f_78debcf03004) {
		this._6d87dc63_ac85_41e3_a48f_78debcf03004 = _6d87dc63_ac85_41e3_a48f_78debcf03004;
	}

	@JsonProperty("1203e8e3-f439-49cd-ab02-6286d2592eb3")
	public String get1203e8e3_f439_49cd_ab02_6286d2592eb3() {
		return _1203e8e3_f439_49cd_ab02_6286d2592eb3;
	}

	@JsonProperty("1203e8e3-f439-49cd-ab02-6286d2592eb3")
	public void set1203e8e3_f439_49cd_ab02_6286d2592eb3(
			String _1203e8e3_f439_49cd_ab02_6286d2592eb3) {
		this._1203e8e3_f439_49cd_ab02_6286d2592eb3 = _1203e8e3_f439_49cd_ab02_6286d2592eb3;
	}

	@JsonProperty("9f21c7da-7df8-43f7-8203-bc809aeb9c38")
	public String get9f21c7da_7df8_43f7_8203_bc809aeb9c38() {
		return _9f21c7da_7df8_43f7_8203_bc809aeb9c38;
	}

	@JsonProperty("9f21c7da-7df8-43f7-8203-bc809aeb9c38")
	public void set9f21c7da_7df8_43f7_8203_bc809aeb9c38(
			String _9f21c7da_7df8_43f7_8203_bc809aeb9c38) {
		this._9f21c7da_7df8_43f7_8203_bc809aeb9c38 = _9f21c7da_7df8_43f7_8203_bc809aeb9c38;
	}
	
	@JsonProperty("254c53cf-efe2-4296-b0fb-7abeb8a94ae0")
	public String get254c53cf_efe2_4296_b0fb_7abeb8a94ae0() {
		return _254c53cf_efe2_4296_b0fb_7abeb8a94ae0;
	}
	
	@JsonProperty("254c53cf-efe2-4296-b0fb-7abeb8a94ae0")
	public void set254c53cf_efe2_4296_b0fb_7abeb8a94ae0(
			String _254c53cf_efe2_4296_b0fb_7abeb8a94ae0) {
		this._254c53cf_efe2_4296_b0fb_7abeb8a94ae0 = _254c53cf_efe2_4296_b0fb_7abeb8a94ae0;
	}
	
	@JsonProperty("223eb465-4cd9-4ae4-8253-8d03f14f47d4")
	public String get223eb465_4cd9_4ae4_8253_8d03f14f47d4() {
		return _223eb465_4cd9_4ae4_8253_8d03f14f47d4;
	}
	
	@JsonProperty("223eb465-4cd9-4ae4-8253-8d03f14f47d4")
	public void set223eb465_4cd9_4ae4_8253_8d03f14f47d4(
			String _223eb465_4cd9_4ae4_8253_8d03f14f47d4) {
		this._223eb465_4cd9_4ae4_8253_8d03f14f47d4 = _223eb465_4cd9_4ae4_8253_8d03f14f47d4;
	}
	
	@JsonProperty("0e5b4fb6-d020-41cc-81fc-1cee39fe6113")
	public String get0e5b4fb6_d020_41cc_81fc_1cee39fe6113() {
		return _0e5b4fb6_d020_41cc_81fc_1cee39fe6113;
	}
	
	@JsonProperty("0e5b4fb6-d020-41cc-81fc-1cee39fe6113")
	public void set0e5b4fb6_d020_41cc_81fc_1cee39fe6113(
			String _0e5b4fb6_d020_41cc_81fc_1cee39fe6113) {
		this._0e5b4fb6_d020_41cc_81fc_1cee39fe6113 = _0e5b4fb6_d020_41cc_81fc_1cee39fe6113;
	}
	
	@JsonProperty("ce71481b-34de-4b81-9cd7-8c893ada9cb8")
	public String getCe71481b_34de_4b81_9cd7_8c893ada9cb8() {
		return ce71481b_34de_4b81_9cd7_8c893ada9cb8;
	}
	
	@JsonProperty("ce71481b-34de-4b81-9cd7-8c893ada9cb8")
	public void setCe71481b_34de_4b81_9cd7_8c893ada9cb8(
			String ce71481b_34de_4b81_9cd7_8c893ada9cb8) {
		this.ce71481b_34de_4b81_9cd7_8c893ada9cb8 = ce71481b_34de_4b81_9cd7_8c893ada9cb8;
	}
	
	
	@JsonProperty("a34ea60d-6a1e-4869-aee2-73e0c01daa95")
	public String getA34ea60d_6a1e_4869_aee2_73e0c01daa95() {
		return a34ea60d_6a1e_4869_aee2_73e0c01daa95;
	}
	
	@JsonProperty("a34ea60d-6a1e-4869-aee2-73e0c01daa95")
	public void setA34ea60d_6a1e_4869_aee2_73e0c01daa95(
			String a34ea60d_6a1e_4869_aee2_73e0c01daa95) {
		this.a34ea60d_6a1e_4869_aee2_73e0c01daa95 = a34ea60d_6a1e_4869_aee2_73e0c01daa95;
	}
	
	@JsonProperty("c5c0941e-dfe6-4ee4-a6e4-525d0aa6154b")
	public String getC5c0941e_dfe6_4ee4_a6e4_525d0aa6154b() {
		return c5c0941e_dfe6_4ee4_a6e4_525d0aa6154b;
	}
	
	
	@JsonProperty("c5c0941e-dfe6-4ee4-a6e4-525d0aa6154b")
	public void setC5c0941e_dfe6_4ee4_a6e4_525d0aa6154b(
			String c5c0941e_dfe6_4ee4_a6e4_525d0aa6154b) {
		this.c5c0941e_dfe6_4ee4_a6e4_525d0aa6154b = c5c0941e_dfe6_4ee4_a6e4_525d0aa6154b;
	}
	
	@JsonProperty("a0c1acf5-49b2-4231-ab0b-28f8470a9eb7")
	public String getAgeRestricted() {
		return ageRestricted;
	}
	
	@JsonProperty("a0c1acf5-49b2-4231-ab0b-28f8470a9eb7")
	public void setAgeRestricted(String ageRestricted) {
		this.ageRestricted = ageRestricted;
	}
	
	
	@JsonProperty("24849f04-cf5b-4167-93cb-dac57eb80959")
	public String get24849f04_cf5b_4167_93cb_dac57eb80959() {
		return _24849f04_cf5b_4167_93cb_dac57eb80959;
	}
	
	@JsonProperty("24849f04-cf5b-4167-93cb-dac57eb80959")
	public void set24849f04_cf5b_4167_93cb_dac57eb80959(
			String _24849f04_cf5b_4167_93cb_dac57eb80959) {
		this._24849f04_cf5b_4167_93cb_dac57eb80959 = _24849f04_cf5b_4167_93cb_dac57eb80959;
	}
	
	@JsonProperty("48f6feee-9f39-4ecb-8f57-bc82678fb31d")
	public String get48f6feee_9f39_4ecb_8f57_bc82678fb31d() {
		return _48f6feee_9f39_4ecb_8f57_bc82678fb31d;
	}
	
    @JsonProperty("48f6feee-9f39-4ecb-8f57-bc82678fb31d")
	public void set48f6feee_9f39_4ecb_8f57_bc82678fb31d(
			String _48f6feee_9f39_4ecb_8f57_bc82678fb31d) {
		this._48f6feee_9f39_4ecb_8f57_bc82678fb31d = _48f6feee_9f39_4ecb_8f57_bc82678fb31d;
	}
	
    @JsonProperty("65534960-94f7-4cb8-b473-d2ce34740f44")
	public String getBookTitle() {
		return bookTitle;
	}
    
	@JsonProperty("65534960-94f7-4cb8-b473-d2ce34740f44")
	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}
	
	/**
	 * The accessor name is upper-case ISBN while the field is isbn. The explicit annotation keeps
	 * Jackson from deriving a key from either name.
	 */
	@JsonProperty("86bd46fb-33b9-44e7-8887-c083d8f73699")
	public String getISBN() {
		return isbn;
	}
	
	@JsonProperty("86bd46fb-33b9-44e7-8887-c083d8f73699")
	public void setISBN(String isbn) {
		this.isbn = isbn;
	}
		
	@JsonProperty("8af805fc-27c2-4753-af4e-24f8e680bfff")
	public String getPublisher() {
		return publisher;
	}

	@JsonProperty("8af805fc-27c2-4753-af4e-24f8e680bfff")
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	/**
	 * This may return null when the key was absent, so unbox with care.
	 */
	@JsonProperty("5f254a1a-4c36-4dbf-9afe-6ae6b1f53466")
	public Long getSize() {
		return size;
	}

	@JsonProperty("5f254a1a-4c36-4dbf-9afe-6ae6b1f53466")
	public void setSize(Long size) {
		this.size = size;
	}
	
	@JsonProperty("20514d7d-7591-49a4-a62d-f5c02a8f5edd")
	public String getAuthor() {
		return author;
	}

	@JsonProperty("20514d7d-7591-49a4-a62d-f5c02a8f5edd")
	public void setAuthor(String author) {
		this.author = author;
	}

	@JsonProperty("9ce2d40f-d0b8-42e9-a564-7f7c61a6daba")
	public String get9ce2d40f_d0b8_42e9_a564_7f7c61a6daba() {
		return _9ce2d40f_d0b8_42e9_a564_7f7c61a6daba;
	}
	@JsonProperty("9ce2d40f-d0b8-42e9-a564-7f7c61a6daba")
	public void set9ce2d40f_d0b8_42e9_a564_7f7c61a6daba(
			String _9ce2d40f_d0b8_42e9_a564_7f7c61a6daba) {
		this._9ce2d40f_d0b8_42e9_a564_7f7c61a6daba = _9ce2d40f_d0b8_42e9_a564_7f7c61a6daba;
	}
	
	@JsonProperty("14848007-a1b2-430b-9c79-d9a26f63ad66")
	public String get14848007_a1b2_430b_9c79_d9a26f63ad66() {
		return _14848007_a1b2_430b_9c79_d9a26f63ad66;
	}
	@JsonProperty("14848007-a1b2-430b-9c79-d9a26f63ad66")
	public void set14848007_a1b2_430b_9c79_d9a26f63ad66(
			String _14848007_a1b2_430b_9c79_d9a26f63ad66) {
		this._14848007_a1b2_430b_9c79_d9a26f63ad66 = _14848007_a1b2_430b_9c79_d9a26f63ad66;
	}

	/**
	 * This returns the price text unchanged. Pair it with getPriceCurrency when showing or
	 * comparing values.
	 */
	@JsonProperty("5c623967-f4d7-48f7-a749-25445214f875")
	public String getPrice() {
		return price;
	}

	@JsonProperty("5c623967-f4d7-48f7-a749-25445214f875")
	public void setPrice(String price) {
		this.price = price;
	}
	
	@JsonProperty("88a312b0-bc45-4c03-848b-ea6abde92ad2")
	public String getPriceCurrency() {
		return priceCurrency;
	}
	
	@JsonProperty("88a312b0-bc45-4c03-848b-ea6abde92ad2")
	public void setPriceCurrency(String priceCurrency) {
		this.priceCurrency = priceCurrency;
	}
		
	/**
	 * The value is kept as a String, not a boolean, so callers decide how to read its text.
	 */
	@JsonProperty("07f7cccc-e263-4cef-a3d3-0226733082b8")
	public String getGuaranteedAvailability() {
		return guaranteedAvailability;
	}
	@JsonProperty("07f7cccc-e263-4cef-a3d3-0226733082b8")
	public void setGuaranteedAvailability(String guaranteedAvailability) {
		this.guaranteedAvailability = guaranteedAvailability;
	}
	
	/**
	 * This getter and its setter use the plain "rating" key, matching the field annotation.
	 */
	@JsonProperty("rating")
	public String getRating() {
		return rating;
	}

	@JsonProperty("rating")
	public void setRating(String rating) {
		this.rating = rating;
	}
	
	@JsonIgnore
	public String getPublishedDateFormatted()
	{
		// The method returns null unless there are at least ten characters to take.
		String dateStamp = null;
		
		// The null test comes first, and the && short-circuits, so length() is never called on
		// null. The length test keeps substring from throwing StringIndexOutOfBoundsException on
		// short input. For example, a 9-character value returns null, while a 10-character value
		// is returned whole.
		if(publishedDate != null && publishedDate.length() >= 10) 
	    {
			// Only characters 0 through 9 are kept. For example, "abcdefghijXYZ" gives
			// "abcdefghij", and everything after index 9 is dropped.
			dateStamp=publishedDate.substring(0, 10);
	    }
		// The result is either the ten-character prefix or null. It is never an empty string or a
		// shorter fragment.
		return dateStamp;
	}
	
	/**
	 * This returns the narrator text or null. No check here ties its presence to duration.
	 */
	@JsonProperty("1d5a57aa-4c18-402e-9dbf-0dad6db5ad2d")
	public String getNarrator() {
		return narrator;
	}

	@JsonProperty("1d5a57aa-4c18-402e-9dbf-0dad6db5ad2d")
	public void setNarrator(String narrator) {
		this.narrator = narrator;
	}	
	

	@JsonProperty("ac225e8c-acdd-4979-b4e3-c3cfd22ccf51")
	public Long getDuration() {
		return duration;
	}

	/**
	 * Passing null clears the value, and NON_NULL then omits the key from the written JSON.
	 */
	@JsonProperty("ac225e8c-acdd-4979-b4e3-c3cfd22ccf51")
	public void setDuration(Long duration) {
		this.duration = duration;
	}
	
	
	
}
