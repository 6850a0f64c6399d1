/*
 * Shows an activity's description page in a WebView. When initView runs, it enables JavaScript and
 * loads the URL returned by getDesc on the activity given to setActivity. It keeps link navigation
 * inside the same view and hides the loading view once progress reaches 100. setActivity must be
 * called before initView, because initView only reads the field.
 */
package net.bravilix.witness.ui.discussion;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.bravilix.witness.R;
import net.bravilix.witness.protocol.json_obj.Activity;
import net.bravilix.witness.ui.base.BaseFragment;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

@LayoutRes(layoutId = R.layout.fragment_activity_desc)
public class ActivityDescFragment extends BaseFragment{
	@BindView(viewId = R.id.web_view, clickable = true) WebView webView;
	@BindView(viewId = R.id.loading_view_root) View loadingView;
	Activity activity;
	@Override
	protected void initView() {
		super.initView();
		// Without an activity nothing is loaded, no clients are attached and the loading view
		// stays visible.
		if(activity != null) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(activity.getDesc());
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// load errors are ignored
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					// keep navigation inside this WebView
					view.loadUrl(url);
					// Returning true tells the WebView the URL was already handled here, so the
					// system does not open it elsewhere.
					return true;
				}
			});
			webView.setWebChromeClient(new WebChromeClient(){  
                
                @Override  
                public void onProgressChanged(WebView view, int newProgress) {  
                    super.onProgressChanged(view, newProgress);                        
                    // Progress 100 means the page finished loading; any lower value leaves the
                    // loading view on screen.
                    if (newProgress == 100) {  
                    	loadingView.setVisibility(View.GONE);  
                    }  
                }  
            });
		}
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	}

}
