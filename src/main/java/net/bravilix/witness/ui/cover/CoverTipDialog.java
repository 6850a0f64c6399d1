/*
 * Shows a tip dialog with no background that is pinned to the top-right of the window, spans its
 * full width and can't be cancelled by touching outside it. It closes only through the isee button
 * or the back key, and both call dismiss. Callers set the height of the empty spacer through
 * setHeight before show, so the tip sits below content of a known height.
 */
package net.bravilix.witness.ui.cover;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;

import net.bravilix.witness.R;

public class CoverTipDialog extends Dialog {

    public CoverTipDialog(Context context) {
        super(context, R.style.dialog_NoBG);
        setupViews();
    }
    
    private void setupViews(){
        this.setContentView(R.layout.tip_set_cover);
        
        // Gravity and the full-width, wrap-content layout both go on the dialog window, so the
        // content hugs the top edge across the whole width.
        getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
        
        View linker = findViewById(R.id.linker);
        // Raises the linker view above its siblings in drawing order, so it stays visible where
        // the layout overlaps views.
        linker.bringToFront();
        
        setCancelable(false);
        
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        
        getWindow().setLayout( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        findViewById(R.id.isee).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        
    }

    /**
     * Edits the height on the existing params object without requesting a layout, so it takes
     * effect at the next layout pass; calling it before show is enough. The cast needs the parent
     * of empty to hand out MarginLayoutParams.
     */
    public void setHeight(int height){
        View empty = findViewById(R.id.empty);
        MarginLayoutParams params =  (MarginLayoutParams) empty.getLayoutParams();
        params.height = height;
    }
    
    @Override
    public void onBackPressed() {
        dismiss();
    }
    
    @Override
    public void show() {
        super.show();
    }
}
