package net.bravilix.witness.geo;

import android.text.TextUtils;

/**
 * A point with display strings; prefix and suffix together form the label that getDisplayContent()
 * strips.
 */
public class LabeledPoint extends GeoPoint{
    private String suffix;
	private String prefix;
	private String content;
	private String tag;

	private String url;
	private String extra;
	private String note;

    public LabeledPoint(){
        super();
    }

	public LabeledPoint(double longitude, double latitude){
		super(longitude, latitude);
	}

    public String getSuffix(){return suffix;}
    public void setSuffix(String s){suffix = s;}
	public String getPrefix(){return prefix;}
	public void setPrefix(String s){prefix = s;}
	public String getContent(){return content;}
	public void setTag(String tag){this.tag = tag;}
	/**
	 * A null prefix or suffix counts as "". If content contains the label (not only as its last
	 * character), the label is dropped from it, e.g. prefix "A", content "Abc" gives "bc".
	 */
	public String getDisplayContent(){
        String label = (prefix == null ? "" : prefix) + (suffix == null ? "" : suffix);
        String content = this.content;
        if (!TextUtils.isEmpty(this.content)) {
            int pos = this.content.indexOf(label);
            if (pos != -1 && pos < this.content.length() - 1) {
                return this.content.substring(0, pos) + this.content.substring(pos + label.length());
            }
        }
        return content;
    }
	public void setContent(String content){this.content = content;}
	public String getUrl(){return url;}
	public void setExtra(String e){extra = e;}
	public void setNote(String n){note = n;}
	public void setUrl(String u){url = u;}
}
