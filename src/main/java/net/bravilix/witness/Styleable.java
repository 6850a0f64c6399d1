package net.bravilix.witness;

/**
 * The custom views' attribute sets (res/values/attrs_core.xml).
 */
public class Styleable {

	public static final int[] ImageGridView = R.styleable.ImageGridView;

	public static final int[] MaxWidthLinearLayout = R.styleable.MaxWidthLinearLayout;
}
