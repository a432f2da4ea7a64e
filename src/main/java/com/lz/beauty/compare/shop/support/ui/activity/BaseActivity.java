/*
 * Provides a shared base for the app's activities: it hands itself to
 * BeautyApplication.setCurActivity while resumed, wires a custom action bar whose left button
 * finishes the activity (the back key goes through that button), and runs animations that move a
 * view from a start point toward an end view, by default actionRight. Both callback interfaces are
 * implemented with empty bodies, as are hooks such as upDateNum and removeCircleView, so
 * subclasses override them to receive HTTP results and animation completions. initActionBar must
 * run after setContentView, and before a back key press or a two-argument animation call, because
 * those use actionLeft and actionRight.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.Config;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.interfaces.ResponseCallBack;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements View.OnClickListener, ResponseCallBack, DataCallBack {
	
	/**
	 * Flag for subclasses to block repeated clicks; in this class it is only read and written
	 * through getClickAble and setClickAble.
	 */
	public boolean canClick = true;
	
	public ProgressBar actionProgress;
	/**最左边的按钮*/
	public ImageButton actionLeft;
	/**右边第一个按钮*/
	public ImageButton actionRight;
	/**右边第二个按钮*/
	public ImageButton actionRight2;
	/**左边边单选按钮*/
	public RadioButton rbActionLeft;
	/**右边单选按钮*/
	public RadioButton rbActionRight;
	
	public TextView title;
	/**抛物线集合*/
	private Map<AnimationSet, View> map = new HashMap<AnimationSet, View>();
	
	private LinearLayout actionBar;
	
	/**
	 * Overlay layer most recently created by setAnim; each call replaces the reference with a
	 * newly added layer.
	 */
	private ViewGroup anim_mask_layout;
	
	
	/**
	 * Number of keyframes per axis in startAnimation, which is also the horizontal range of the
	 * curve, 1 to 300 px.
	 */
	final int count = 300;
	
	/**
	 * Quadratic coefficient of getY; with the linear term 4 the curve is 0 at x=0 and x=300 and
	 * peaks at x=150 with height 300 (-0.0133333*22500 + 600).
	 */
	final float curveFactor = -0.013333334f;
	
	
    @SuppressLint("InlinedApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Paired with onResume, so the activity passed to BeautyApplication.setCurActivity is this
    	// one only between onResume and onPause.
    	BeautyApplication.setCurActivity(null);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	BeautyApplication.setCurActivity(this);
    }
    
    /**
	 * aim:初始化radiobutton
	 */
	public void useRadioAction() {
		// Radio-style action bar: only the left image button gets this activity as click listener,
		// so a tap reaches onClick and finishes; the radio buttons are looked up but left to the
		// subclass.
		actionLeft = (ImageButton) findViewById(R.id.actionLeft);
		rbActionLeft = (RadioButton) findViewById(R.id.rbActionLeft);
		rbActionRight = (RadioButton) findViewById(R.id.rbActionRight);
		actionLeft.setOnClickListener(this);
	}
	
	public void upDateCar() {}
	
	/**
	 * aim:初始化actionbar
	 * @param actionLeft
	 * @param actionRight
	 * @param actionRight2
	 * @param actionTitleRes
	 */
	public void initActionBar(int actionLeft, boolean leftVisiable, int actionRight, boolean rightVisiable, int actionRight2, boolean right2Visiable, int actionTitleRes) {
	    // Delegates with isMainActiviy false, so the left and second-right buttons are configured
	    // too.
	    initActionBar(actionLeft,leftVisiable,actionRight,rightVisiable,actionRight2,right2Visiable,actionTitleRes,false);
	}
	
	/**
	 * aim:初始化actionbar
	 * @param actionLeft
	 * @param actionRight
	 * @param actionRight2
	 * @param actionTitleRes
	 */
	public void initActionBar(int actionLeft, boolean leftVisiable, int actionRight, boolean rightVisiable, int actionRight2, boolean right2Visiable, int actionTitleRes,boolean isMainActiviy) {
		// Every action bar view is looked up in the current content layout, so setContentView must
		// come first; the bar takes Config's theme colour.
		actionBar = (LinearLayout) findViewById(R.id.actionBar);
		actionBar.setBackgroundColor(Config.getThemeColor());
		actionProgress = (ProgressBar) findViewById(R.id.actionProgress);
		this.actionLeft = (ImageButton) findViewById(R.id.actionLeft);
		this.actionRight = (ImageButton) findViewById(R.id.actionRight);
		this.actionRight2 = (ImageButton) findViewById(R.id.actionRight2);
		title = (TextView) findViewById(R.id.title);
		// In the main activity the left and second-right buttons keep the visibility and image
		// from the layout; only actionRight and the title are set.
		if (!isMainActiviy) {
			initIb(this.actionLeft, leftVisiable, actionLeft);
			initIb(this.actionRight2, right2Visiable, actionRight2);
		}
        initIb(this.actionRight, rightVisiable, actionRight);
        // actionTitleRes must be a valid string resource id, because getString throws for an
        // unknown id.
        title.setText(getString(actionTitleRes));
    }
	
	public void HideKeyboard(View v) {
	    // Hides the soft keyboard for the given view's window, and only when the input method
	    // manager reports itself active.
	    InputMethodManager imm = ( InputMethodManager ) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    if (imm.isActive()) {
	        imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);
	    }
	}
	
	
	/**
	 * 改变主题颜色
	 */
	public void changeThemeColor() {
	}
	
	/**
	 * 根据待刷新的view刷新界面
	 * @param viewId
	 * @param value
	 * @param order
	 */
	public void refreshableView(int viewId, double value, OrderListModel.Order order) {
		
	}
	
	/**
	 * 商品详情弹框
	 * @param order
	 */
	public void showSpecsDialog(final OrderListModel.Order order) {
		
	}
	
	/**
	 * INVISIBLE keeps the hidden button's space in the bar. Only actionLeft gets this activity as
	 * click listener, so the right buttons need listeners from the subclass.
	 */
	private void initIb(ImageButton ib, boolean visibility, int res) {
	    if (visibility) {
	        ib.setVisibility(View.VISIBLE);
	        ib.setImageResource(res);
	        if (ib == actionLeft) {
	        	 ib.setOnClickListener(this);
			}
        } else {
            ib.setVisibility(View.INVISIBLE);
        }
    }
	
	public void refreshList(File file) {}
	
	/**
	 * showDialog
	 * @param msg
	 * @param ft
	 */
	public void showDialog(Object msg, Object ft) {
		
	}
	
	/**
     * @Description: 创建动画层
     * @return 动画层
     */
    private ViewGroup createAnimLayout() {
        // For each call a new full-screen, transparent LinearLayout is added on top of the
        // window's decor view, so the animated view can travel across the whole window whatever
        // the content layout is.
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }
    
    /**
     * @Description: 按坐标设置View在动画层中的位置
     * @param vg       动画层
     * @param view     要定位的View
     * @param location 2维数组，记录定位坐标
     * @return 定位后的View
     */
    private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
        // Uses the window coordinates as left and top margins in the overlay; for example,
        // location {120, 640} places the view's top-left corner 120 px from the left and 640 px
        // from the top of the layer.
        int x = location[0];
        int y = location[1];

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }
    
    public void startAnim(ImageView iView, final int[] startLocation, String imageUrl) {
    }
    
    /**
     * @Description: 设置动画
     * @param
     * @return void
     * @throws
     */
    public synchronized void setAnim(final View v, int[] startLocation) {
        // Ends at actionRight, so initActionBar must have set it first.
        setAnim(v, startLocation, actionRight);
    }
    
    /**
     * @param endView 
     * @Description: 设置动画
     * @param
     * @return void
     * @throws
     */
    public synchronized void setAnim(final View v, int[] startLocation, View endView) {
    	// Adds v to a new overlay, places it at startLocation, then animates it toward endView's
    	// window position, shifted left by 50 dp as converted by Utils.dip2px.
    	anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);//把动画小球添加到动画层
        final View view = addViewToAnimLayout(anim_mask_layout,v,startLocation);
        int[] endLocation = new int[2];
        endView.getLocationInWindow(endLocation);//获取购物车的位置

        //终点向左偏移50dp
        int currentMargins = 50;

        // Shrinks to a tenth of its size around a pivot at the horizontal centre, one tenth of the
        // way down from the top.
        Animation mScaleAnimation = new ScaleAnimation(1.0f,0.1f,1.0f,0.1f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.1f);

        mScaleAnimation.setDuration(500);//动画时间
        mScaleAnimation.setFillAfter(true);// 动画执行完后是否停留在执行完的状态

        //x = 终点位置的x - 起点位置的x - 偏移量
        int x = endLocation[0] - startLocation[0]-Utils.dip2px(currentMargins);
        //y = 终点位置的y - 起点位置的y
        int y = endLocation[1] - startLocation[1];

        // For example, start {100, 800}, end {600, 100} and dip2px(50) = 100 give x = 600 - 100 -
        // 100 = 400 and y = 100 - 800 = -700, so the view travels 400 px right and 700 px up.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, x, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);//动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, y);
        // Linear horizontal motion combined with accelerating vertical motion bends the path into
        // a curve instead of a straight line.
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);//动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        // Passing false keeps each child's own interpolator; the set's 500 ms duration is pushed
        // down to all three children.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(mScaleAnimation);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(500);//动画时间

        // The listener set right after startAnimation still gets the start callback, because the
        // animation only begins on the next drawn frame.
        view.startAnimation(set);
        //添加动画的监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override// 动画的开始
            public void onAnimationStart(Animation animation) {
            	v.setVisibility(View.VISIBLE);
            }

            @Override// 动画的重复
            public void onAnimationRepeat(Animation animation) { }

            @Override// 动画的结束
            public void onAnimationEnd(Animation animation) {
            	// On finish v is hidden with GONE, and subclasses are told through upDateNum.
            	v.setVisibility(View.GONE);
				upDateNum();
            }
        });
    }
    
    public synchronized void startAnimForView(View view,int[] locat) {
    	// The two-argument overload ends at actionRight.
    	startAnimForView(view, locat, actionRight);
    }
    
    public synchronized void startAnimForView(final View view,int[] locat, View endView) {
    	int[] startLocation=new int[2];
    	final int[] endLocation=new int[2];
    	// A supplied locat is used as-is and shifted 60 px right and 60 px down, which changes the
    	// caller's array; without one, the view's own window position is the start.
    	if (locat != null) {
    		startLocation = locat;
    		startLocation[0] += 60;
    		startLocation[1] += 60;
		} else {
    		view.getLocationInWindow(startLocation);//获取当前点击位置
		}
    	
    	endView.getLocationInWindow(endLocation);//获取购物车的全局上的坐标
    	
    	// Shrinks to 30% around the view's centre.
    	Animation mScaleAnimation = new ScaleAnimation(1.0f,0.3f,1.0f,0.3f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
    	
    	mScaleAnimation.setDuration(500);//动画时间
    	mScaleAnimation.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
    	
    	System.out.println("StartLocation ==>> "+startLocation[0]+", "+startLocation[1]);
    	System.out.println("EndLocation ==>> "+endLocation[0]+", "+endLocation[1]);
    	
    	// Unlike setAnim, there is no left offset here: start {160, 560} and end {660, 60} give x
    	// = 500 and y = -500.
    	int x=endLocation[0]-startLocation[0];
    	int y=endLocation[1]-startLocation[1];
    	
    	TranslateAnimation translateAnimationX = new TranslateAnimation(0, x, 0, 0);
    	translateAnimationX.setInterpolator(new LinearInterpolator());
    	translateAnimationX.setRepeatCount(0);//动画重复执行的次数
    	translateAnimationX.setFillAfter(true);
    	
    	TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, y);
    	translateAnimationY.setInterpolator(new AccelerateInterpolator());
    	translateAnimationY.setRepeatCount(0);//动画重复执行的次数
    	translateAnimationX.setFillAfter(true);
    	
    	final AnimationSet set = new AnimationSet(false);
    	set.addAnimation(mScaleAnimation);
    	set.setFillAfter(false);
    	set.addAnimation(translateAnimationY);
    	set.addAnimation(translateAnimationX);
    	set.setDuration(500);//动画时间
    	
    	// The view is registered before the animation starts, so the end listener can look it up.
    	// No overlay is created here: the view animates inside the parent it already has.
    	map.put(set, view);
    	view.setVisibility(View.VISIBLE);
    	view.startAnimation(set);
    	//添加动画的监听事件
    	set.setAnimationListener(new Animation.AnimationListener() {
    		@Override// 动画的开始
    		public void onAnimationStart(Animation animation) { }
    		
    		@Override// 动画的重复
    		public void onAnimationRepeat(Animation animation) { }
    		
    		@Override// 动画的结束
    		public void onAnimationEnd(Animation animation) {
    			view.setVisibility(View.GONE);
    			upDateNum();
    			// map.remove returns the view stored for this set and clears its entry, and the
    			// view then goes to the removeCircleView hook already hidden.
    			removeCircleView(map.remove(set));
    		}
    	});
    }
    
    public void removeCircleView(View view) {}
    
    public void upDateNum() {}
    
    /**
     * 传入数据更新页面
     * @param obj
     */
    public void upDateData(Object obj) {
    	
    }
    
    /**
     * 设置输入框回车键的监听
     * @param edText
     */
    public void setEdittextOnKeyListener(EditText... edText) {
    	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A back press becomes a click on actionLeft instead of the default handling, and the
    	// method then returns false. In the base class that click finishes the activity, and
    	// actionLeft must have been looked up or this throws.
    	boolean ret = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		actionLeft.performClick();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
    	return ret;
    }
    
    /**
     * Key listener for edit texts: on Enter key-down it hides the keyboard and returns true to
     * consume the event; Enter key-up and all other keys return false.
     */
    public View.OnKeyListener onKeyListener =new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean res=false;
			if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN){
				try {
					InputMethodManager inputMethodManager = (InputMethodManager)  
							getSystemService(Context.INPUT_METHOD_SERVICE);
					if(inputMethodManager.isActive()){
						inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				res=true;
			}
			return res;
		}
	};

	@Override
	public void resCallBack(int type, JSONObject resultArray) {
		
	}
	/**
	 * 设置button是否设置可点击,防止重复点击
	 * @param bool
	 */
	public void setClickAble(boolean bool){
		canClick = bool;
	}
	
	/**
	 * 获得button是否可点击
	 * @return
	 */
	public boolean getClickAble(){		
		return canClick;
	}
	@Override
	public void onClick(View v) {
		// Only actionLeft is handled; subclasses that call super.onClick keep this
		// finish-on-left-button behaviour.
		switch (v.getId()) {
		case R.id.actionLeft:
			finish();
			break;
		}
	}

	@Override
	public void onHttpStart() {
		
	}

	@Override
	public <T> void processData(T result, boolean flag, int action) {
		
	}

	@Override
	public void onFinish(int action) {
		
	}

	@Override
	public void onFailed(int action) {
		
	}
	
	/**
	 * Builds a bounce path from 300 keyframes per axis. Keyframe i sits at about fraction
	 * (i+1)/300 with translationX i+1 px and translationY -getY(i+1), so the image moves 300 px
	 * right, rises 300 px by the midpoint and comes back to its starting height.
	 */
	private void startAnimation(ImageView imageView) {
		Keyframe[] xKeyframes = new Keyframe[count];
		float offset = 1f / count;
		float xOffsetStep = 1f / count;
		for (int i = 0; i < count; i++) {
			xKeyframes[i] = Keyframe.ofFloat(offset, i + 1);
			offset += xOffsetStep;
		}
		PropertyValuesHolder propertyValuesHolder_x = 
				PropertyValuesHolder.ofKeyframe("translationX", xKeyframes);
		
		Keyframe[] yKeyframes = new Keyframe[count];
		offset = 1f / count;
		final float yOffsetStep = 1f / count;
		for (int i = 0; i < count; i++) {
			yKeyframes[i] = Keyframe.ofFloat(offset, -getY(i + 1));
			offset += yOffsetStep;
		}
		PropertyValuesHolder propertyValuesHolder_y = 
				PropertyValuesHolder.ofKeyframe("translationY", yKeyframes);
		
		// BounceInterpolator remaps time, so progress along the path reaches the end and falls
		// back a few times before it settles, over 1.5 s.
		ObjectAnimator yxBouncer = ObjectAnimator.ofPropertyValuesHolder(imageView, propertyValuesHolder_y, propertyValuesHolder_x).setDuration(1500); 
		yxBouncer.setInterpolator(new BounceInterpolator());
		yxBouncer.start();          
	}
	
	/**
	 * Height of the curve at horizontal position x, in px; curveFactor gives the worked values.
	 */
	private float getY(float x) {
		return curveFactor * x * x + 4 * x;
	}
}
