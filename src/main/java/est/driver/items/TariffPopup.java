/*
 * Popup laid over one tariff row, offering move up, move down, delete and cancel for the tariff
 * whose id is read from the anchor view's TarifAdapter.TarifViewHolder tag. Each action changes
 * driver.tariffs and then pushes the updated list into the adapter so the grid reflects it. show
 * places the popup at the window origin and then moves it to the anchor's top with a bouncing
 * entrance animation. The back key, released, closes it.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import app.driver.common.DialogManager;
import est.driver.plus.R;
import est.driver.user.Driver;

public class TariffPopup extends PopupWindow implements KeyEvent.Callback {
	
	private View anchorView;
	private Rect anchorRect;
	private Animation showAnimation;
	private FrameLayout contentLayout;

	public TariffPopup( LayoutInflater layoutInflater, final View anchorView, final Rect anchorRect, final TarifAdapter adapter,final Driver driver) {	
		super(layoutInflater.getContext());
					
		final Context context =  layoutInflater.getContext();
		this.anchorView = anchorView;
		this.anchorRect = anchorRect; 
		  
		WindowManager windowManager = (WindowManager) context.getSystemService("window");
		setContentView(layoutInflater.inflate(R.layout.popup_tarif, null));
		
		contentLayout = ((FrameLayout)getContentView().findViewById(R.id.llPopup));
	
		// Matches the anchor rectangle so the popup covers exactly that row.
		setWidth(anchorRect.width());
		setHeight(anchorRect.height());

		// Focus and outside touch let the popup receive the back key and close when tapped
		// outside.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		
		getContentView()
		.findViewById(R.id.ivUp)
		.setOnClickListener( new View.OnClickListener() {	 
			@Override
			public void onClick(View arg0) {					
				// The tag is read at click time, so the anchor must still hold a TarifViewHolder
				// then.
				int tariffID = ((TarifAdapter.TarifViewHolder)anchorView.getTag()).tarif.id;
				driver.tariffs.moveTariffUp(tariffID, context);
				adapter.setItems(driver.tariffs.getTariffs());
				// Setting the style and calling update before dismiss makes the exit use the
				// roll-up animation; the down button does the same with roll-down.
				int resid = R.style.QuickActionRollUp;
				setAnimationStyle(resid);
				update();
				dismiss();
			}
		});
		
		getContentView()
		.findViewById(R.id.ivDown)
		.setOnClickListener( new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {		
				int tariffID = ((TarifAdapter.TarifViewHolder)anchorView.getTag()).tarif.id;							
				driver.tariffs.moveTariffDown(tariffID, context);
				adapter.setItems(driver.tariffs.getTariffs());
				int m = R.style.QuickActionRollDown;
				setAnimationStyle(m);
				update();
				dismiss();
			}
		});
		
		
		getContentView()
		.findViewById(R.id.ivDelete)
		.setOnClickListener( new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {	
				final int tariffID = ((TarifAdapter.TarifViewHolder)anchorView.getTag()).tarif.id;				
				// The popup closes before the confirmation dialog opens. Deletion and the refresh
				// run only on OK, and the "no" button has no listener.
				dismiss();
				DialogManager.show(0, R.string.delete_tarif, "", android.R.string.ok, new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						driver.tariffs.deleteTariff(tariffID, context );
						adapter.setItems(driver.tariffs.getTariffs());
					}
				}, android.R.string.no, null);					
			}
		});	
		
		getContentView()
		.findViewById(R.id.ivCancel)
		.setOnClickListener( new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {					
				dismiss();
			}
		});			
		

		showAnimation = AnimationUtils.loadAnimation(context,R.anim.qa); 
		showAnimation.setInterpolator(new Interpolator() {
			
			@Override
			public float getInterpolation(float x) {
				// Computes y = 1.2 - (1.55x - 1.1)^2. That gives about -0.01 at x = 0, peaks at
				// 1.2 near x = 0.71, and ends near 0.9975 at x = 1, so the content overshoots and
				// then settles.
				float y = (float)1.2-(((float)x*1.55f)-1.1f)*(((float)x*1.55f)-1.1f);
				return y;
			}
		});
		
		
	}

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		return false;
	}
	
	@Override
	public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent) {
        // Acts on key-up rather than key-down and consumes the event so the back press goes no
        // further.
        if(paramInt == KeyEvent.KEYCODE_BACK)
        {
            dismissPopup();
            return true;
        }
		return false;
	}
	
	private void dismissPopup(){
		dismiss();			               
    }
	
	
    public void show(){
        showAtAnchor(anchorRect.centerX());
    }

    public void showAtAnchor(int centerX)
    {
        // Shown first at the origin with no gravity, because it can only be repositioned once it
        // is showing.
        showAtLocation(anchorView, 0, 0, 0);

        if(isShowing())
        {
            View view = getContentView();
            view.measure(-2, -2);
            int i = view.getMeasuredHeight();
            
            int j = anchorRect.top;

                int resid = R.style.QuickActionAboveAnimation;
                setAnimationStyle(resid);
            

        	 contentLayout.startAnimation(showAnimation);
            // Moves the popup to the anchor's top edge; -1 keeps the current width and height.
            update(0, j, -1, -1);
        }
    }	
	

	@Override
	public boolean onKeyLongPress(int paramInt, KeyEvent paramKeyEvent) {
		return false;
	}
	
	@Override
	public boolean onKeyMultiple(int paramInt1, int paramInt2, KeyEvent paramKeyEvent) {
		return false;
	}	
	
}
