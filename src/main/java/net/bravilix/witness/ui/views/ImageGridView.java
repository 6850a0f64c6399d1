/*
 * Lays out up to count images in a grid and sizes itself from that grid. Callers set the count,
 * image paths, rotations and source sizes, then call render: it rebuilds the child image views
 * only when their number differs from count, places each by margins in a fixed column layout, and
 * then hands every cell with its path to the listener, which fills it. getSizeContent computes
 * both the per-cell size used by render and the whole-content size read by onMeasure; a single
 * image with a known size gets its own aspect-preserving cell instead of the fixed grid cell.
 */
package net.bravilix.witness.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlevo.utils.FileLogger;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.R;
import net.bravilix.witness.protocol.json_obj.Size;

public class ImageGridView extends RelativeLayout {
    /**
     * Size of one cell as last computed by getSizeContent: the scaled size for a lone image,
     * otherwise itemWidth by itemHeight; render gives it to every child's layout params.
     */
    int contentWidth;
    int contentHeight;
    private int count;
    private List<String> imgPaths = new ArrayList<String>();
    private List<Integer> rotations = new ArrayList<Integer>();
    private List<Size> imgSizes = new ArrayList<Size>();
    /**
     * Only stored and returned in this class; nothing here reads it for layout.
     */
    private Size renderedSize = new Size(0, 0);
    /**
     * These pixel defaults are used as they are when the view is built in code, and replaced by
     * XML attribute values when attrs are present.
     */
    int horizontalSpacing = 10;//pixel
    int verticalSpacing = 10;//pixel
    int maxItemWidth = 400;//pixel
    int maxItemHeight = 400;//pixel
    int minItemSize = 20;//pixel
    int itemWidth = 400;//pixel
    int itemHeight = 400;//pixel
    int columns = 3;
    /**
     * Whole grid size without padding, from getSizeContent; a height of 0 makes onMeasure compute
     * it.
     */
    int measuredContentWidth = 0;//pixel
    int measuredContentHeight = 0;//pixel


    public ImageGridView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public ImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ImageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * EXACTLY keeps the parent's size; AT_MOST asks for content plus padding, capped at the
     * offered size; UNSPECIFIED asks for content plus padding. With 1220 px of content, no padding
     * and AT_MOST 1080 the result is 1080.
     */
    private int measureWidth(int measureSpec) {
        int result = MeasureSpec.getSize(measureSpec);
        int widthMode = MeasureSpec.getMode(measureSpec);
        int widthSize = MeasureSpec.getSize(measureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            // we were told how big to be
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // we're bounded, fit there
            result = measuredContentWidth + getPaddingLeft() + getPaddingRight();
            result = Math.min(result, widthSize);
        } else {
            // good as it can get
            result = measuredContentWidth + getPaddingLeft() + getPaddingRight();
        }

        return result;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Dimensions are converted to pixels by the platform and then truncated by the int
            // cast, so 10.7 px becomes 10.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageGridView);
            horizontalSpacing = (int) a.getDimension(R.styleable.ImageGridView_horizontalSpacing, horizontalSpacing);
            verticalSpacing = (int) a.getDimension(R.styleable.ImageGridView_verticalSpacing, verticalSpacing);
            maxItemWidth = (int) a.getDimension(R.styleable.ImageGridView_maxItemWidth, maxItemWidth);
            maxItemHeight = (int) a.getDimension(R.styleable.ImageGridView_maxItemHeight, maxItemHeight);
            minItemSize = (int) a.getDimension(R.styleable.ImageGridView_minItemSize, minItemSize);
            itemWidth = (int) a.getDimension(R.styleable.ImageGridView_itemWidth, itemWidth);
            itemHeight = (int) a.getDimension(R.styleable.ImageGridView_itemHeight, itemHeight);
            columns = a.getInt(R.styleable.ImageGridView_columns, columns);

            FileLogger.logDebug("ImageGridView", "init:(" + itemWidth + "X" + itemHeight + "),(" + maxItemWidth + "X" + maxItemHeight + "),(" + horizontalSpacing + "X" + verticalSpacing + "),(min:" + minItemSize + ",c:" + columns);
            a.recycle();
        }
    }

    /**
     * Same rule as measureWidth, applied to height and top and bottom padding.
     */
    private int measureHeight(int measureSpec) {
        int result = MeasureSpec.getSize(measureSpec);
        int heightMode = MeasureSpec.getMode(measureSpec);
        int heightSize = MeasureSpec.getSize(measureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            // we were told how big to be
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // we're bounded, fit there
            result = measuredContentHeight + getPaddingTop() + getPaddingBottom();
            result = Math.min(result, heightSize);
        } else {
            // good as it can get
            result = measuredContentHeight + getPaddingTop() + getPaddingBottom();
        }

        return result;
    }

    /**
     * Computes the cell size and total content size for the current count, stores both in the
     * fields, and returns width in the high 16 bits and height in the low ones; the callers here
     * use only the stored fields.
     */
    private int getSizeContent() {
        int contentWidth = 0;
        int contentHeight = 0;

        // A lone image with a known size is scaled so its larger ratio to the max box fits the
        // box: 800x400 in 400x400 gives ratio max(2, 1) = 2 and 400x200, and 100x50 gives ratio
        // 0.25, so small images are scaled up to 400x200 too. With count 1 but no known size, the
        // grid branch below is taken instead.
        if (count == 1 && imgSizes.size() > 0) {
            float ratio = Math.max(imgSizes.get(0).getW() * 1.0f / maxItemWidth, imgSizes.get(0).getH() * 1.0f / maxItemHeight);
            int w = (int) (imgSizes.get(0).getW() / ratio);
            int h = (int) (imgSizes.get(0).getH() / ratio);

            // Each side is kept at least minItemSize, so a very thin image still gets a usable
            // cell.
            contentWidth = Math.max(w, minItemSize);
            contentHeight = Math.max(h, minItemSize);

            this.contentWidth = contentWidth;
            this.contentHeight = contentHeight;
        } else if (count > 0) {
            // Rows round up: 5 images in 3 columns give 2 rows, height 2 * 400 + 10 = 810 and
            // width 3 * 400 + 2 * 10 = 1220; the width always spans all columns, even when count
            // is less than columns.
            int rows = (count + columns - 1) / columns;
            contentHeight = rows * itemHeight + (rows - 1) * verticalSpacing;
            contentWidth = columns * itemWidth + (columns - 1) * horizontalSpacing;

            this.contentWidth = itemWidth;
            this.contentHeight = itemHeight;
        }

        // With count 0 both stay 0, so onMeasure computes again on its next pass.
        measuredContentWidth = contentWidth;
        measuredContentHeight = contentHeight;

        int result = contentWidth << 16;
        result |= contentHeight;

        return result;
    }

    public void setRenderedSize(int w, int h) {
        renderedSize.setW(w);
        renderedSize.setH(h);
    }

    public void addImg(String img, int rotation) {
        imgPaths.add(img);
        rotations.add(rotation);
    }

    /**
     * Copies the paths and pairs each with the rotation at the same index, padding with 0 when
     * fewer rotations are given, so there is one rotation per path and extra rotations are
     * dropped. A null path list leaves both lists empty.
     */
    public void setImgsWithRotations(List<String> imgsPath, List<Integer> rotations) {
        this.imgPaths.clear();
        this.rotations.clear();

        if (imgsPath != null) {
            this.imgPaths.addAll(imgsPath);
            for (int i = 0; i < imgsPath.size() && i < rotations.size(); i++) {
                this.rotations.add(rotations.get(i));
            }

            for (int i = rotations.size(); i < imgsPath.size(); i++) {
                this.rotations.add(0);
            }
        }
    }

    /**
     * Children are rebuilt only when their number differs from count, so a change of image sizes
     * or spacing with the same count keeps the old cells and their sizes.
     */
    public void render(OnViewActionListener listener) {
        if (getChildCount() != count) {
            // Runs first so contentWidth and contentHeight hold the cell size the new children
            // get.
            getSizeContent();

            removeAllViews();
            View item;

            for (int i = 0; i < count; i++) {
                item = new PressCoverImageView(getContext());
                addView(item);

                ImageView imageView = (ImageView) item;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ViewGroup.MarginLayoutParams lp;
                // The cast holds because addView without params gives the child RelativeLayout
                // params, which extend MarginLayoutParams.
                lp = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
                lp.width = contentWidth;
                lp.height = contentHeight;

                // Cells are placed row by row through margins: with 3 columns, 400 px cells and 10
                // px spacing, index 4 is column 1, row 1, so both margins are 410.
                int col = i % columns;
                int row = i / columns;
                lp.leftMargin = col * (horizontalSpacing + contentWidth);
                lp.topMargin = row * (verticalSpacing + contentHeight);

                item.requestLayout();
            }
        }

        ImageView item;

        // The listener is called for every cell on each render, rebuilt or not, with a null path
        // when there are fewer paths than count.
        for (int i = 0; i < count; i++) {
            item = (ImageView) getChildAt(i);

            String path = null;
            if (imgPaths.size() > i) {
                path = imgPaths.get(i);
            }

            if (listener != null)
                listener.onViewAction(i, path, item);
        }

        super.requestLayout();
    }

    public int getCount() {
        return count;
    }

    /**
     * This and the other list getters return the internal lists themselves, so changes made
     * through them alter this view's data.
     */
    public List<Size> getImgSizes() {
        return imgSizes;
    }

    public List<String> getImgs() {
        return imgPaths;
    }

    public Size getRenderedSize() {
        return renderedSize;
    }

    public List<Integer> getRotations() {
        return rotations;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure measures the children first; the dimensions set below then replace the
        // layout's own result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Content size is computed here only while its height is still 0; otherwise the values
        // from the last getSizeContent call, usually made by render, are reused.
        if (measuredContentHeight == 0)
            getSizeContent();

        int widthSize = measureWidth(widthMeasureSpec);
        int heightSize = measureHeight(heightMeasureSpec);

        String log = String.format("measure:(%dx%d-%dx%d)(%dx%d)count=%d", measuredContentWidth, measuredContentHeight, widthSize, heightSize, contentWidth, contentHeight, count);
        FileLogger.logDebug("ImageGridView", log);

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Does not rebuild the cells; render applies the new count.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setImgSizes(List<Size> imgSizes) {
        this.imgSizes.clear();

        if (imgSizes != null)
            this.imgSizes.addAll(imgSizes);
    }

    /**
     * Sets the paths and one rotation of 0 for each of them; the loop direction does not matter
     * since every added value is 0.
     */
    public void setImgs(List<String> imgs) {
        this.imgPaths.clear();
        rotations.clear();

        if (imgs != null) {
            this.imgPaths.addAll(imgs);

            for (int i = imgPaths.size() - 1; i >= 0; i--) {
                rotations.add(0);
            }
        }
    }
}
