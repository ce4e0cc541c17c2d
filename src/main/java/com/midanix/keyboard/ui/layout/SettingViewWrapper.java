/*
 * Builds a two-page settings panel over the keyboard, plus a sound and vibration sub-panel, and
 * slides them in and out. switchSettingView is the entry point. It records the parent, the
 * keyboard view and the callback, then either builds and slides in the panel or slides the open
 * one out. setLayout inflates the views once through initSettingView, takes theme colors and the
 * background from the keyboard view, and tints labels and icons to match the saved preferences.
 * Click handlers toggle preferences, open activities or send local broadcasts. Closing, with or
 * without animation, ends in destroyView and a report to the callback, and a change of enabled
 * theme forces a rebuild.
 */
package com.midanix.keyboard.ui.layout;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.VelneNor;
import com.velnenor.Callback;
import com.velnenor.keyboards.views.AnyKeyboardViewBase;
import com.velnenor.utils.Logger;
import com.common.android.analyticscenter.AnalyticsManager;
import com.facebook.stetho.common.LogUtil;
import com.menny.android.velnenor.AnyApplication;
import com.midanix.keyboard.ui.activity.MainActivity;
import com.midanix.keyboard.ui.activity.SettingsActivity;
import com.midanix.keyboard.util.SoundsUtil;
import com.midanix.keyboard.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import girly.keyboard.by.ticktock.R;

import java.util.ArrayList;

/**
 * The four root views mSettingView, pageView1, pageView2 and mSettingSoundView are null between a
 * teardown and the next build, and the other methods test mSettingView for null to decide whether
 * a panel exists.
 */
public class SettingViewWrapper {

	private Context mContext;

	// 当前选择的themeid
	private CharSequence mCurrentThemeId;

	// settingView相关
	private View mSettingView;

	// settingView相关的颜色
	private  int mSettingContentNormalColor;
	/**
	 * Color for "off" icons and for unselected page dots; setLayout replaces it with translucent
	 * white whenever the normal color is zero.
	 */
	private  int mSettingContentCheckColor;
	private  Drawable mSeekbarNormalIcon;
	private  int mSeekbarProgressFinishColor;
	private  int mSeekbarProgressUnfinishColor;

	/**
	 * Cached panel background, reused across setLayout calls until destroyView clears it; the
	 * panel gets a fresh copy each time, while the sound sub-panel uses this instance directly.
	 */
	Drawable mBackground;


	static final String TAG = "SettingViewWrapper";
	
	/**
	 * Vertical offset in pixels (the float TranslateAnimation constructor uses absolute values)
	 * where the slide animations start or end.
	 */
	public static final float BOTTOM_HIDE = 800;
	
	/**
	 * Length in milliseconds of every slide in and out.
	 */
	public static final long MOVE_DURATION = 150;

	LayoutInflater mLayoutInflater;
	private ViewGroup mParent;
	/**
	 * Pager pages in display order; the adapter count and the number of page dots both come from
	 * its size.
	 */
	private ArrayList<View> mViewList;
	/**
	 * Page indicator dots, indexed the same as pager positions.
	 */
	private CircleImageView[] mImageViewList;
	PagerAdapter pagerAdapter;
	View pageView1, pageView2;
	ImageView iv_sound, iv_autocaps, iv_gesture, iv_fontsize, iv_autocorrect, iv_rateus, iv_particle, iv_language, iv_setting, iv_feedback, iv_aboutus;
	View ll_sound, ll_autocaps, ll_gesture, ll_fontsize, ll_autocorrect, ll_rateus, ll_particle, ll_language, ll_setting, ll_feedback, ll_aboutus;
	AutoFitViewPager vp;
	View mSettingSoundView;
	TextView tv_max;
	TextView tv_min;
	/**
	 * When nonzero, becomes the height of the gap view; it is read only while inflating, so a
	 * change takes effect on the next build.
	 */
	public static int rowHeight = 0;

	private AnyKeyboardViewBase mKeyboardViewBase;
	/**
	 * Receives onComplete after slide-in (true when the panel ended visible) and after each close
	 * (false, because teardown has already nulled mSettingView).
	 */
	private Callback mCallback;

	public SettingViewWrapper(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mViewList = new ArrayList<>();
	}

	/**
	 * Hides the view and detaches it from its parent; a null view is ignored.
	 */
	private void destroyView(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/**
	 * Nulling mSettingView is what makes switchSettingView build a new panel next time, and
	 * clearing mBackground makes the next setLayout read the theme background again.
	 */
	public void destroyView() {
		destroyView(mSettingView);
		mSettingView = null;
		destroyView(pageView1);
		pageView1 = null;
		destroyView(pageView2);
		pageView2 = null;
		destroyView(mSettingSoundView);
		mSettingSoundView = null;

		mBackground = null;
	}

	/**
	 * If no theme is enabled nothing happens; otherwise a differing id tears the panel down and
	 * zeroes the cached colors, so setLayout re-reads them from the keyboard view.
	 */
	private void checkThemeChanged() {
		if (AnyApplication.getKeyboardThemeFactory(mContext).getEnabledAddOn() != null &&
				mCurrentThemeId != AnyApplication.getKeyboardThemeFactory(mContext).getEnabledAddOn().getId()) {
			destroyView();

			// 为切换theme做准备
			mSettingContentNormalColor = 0;
			mSettingContentCheckColor = 0;
			mSeekbarNormalIcon = null;
			mSeekbarProgressFinishColor = 0;
			mSeekbarProgressUnfinishColor = 0;
			mCurrentThemeId = AnyApplication.getKeyboardThemeFactory(mContext).getEnabledAddOn().getId();
		}
	}

	/**
	 * Order matters: the theme check may null mSettingView, initSettingView then inflates anew,
	 * and only after that can the colors be applied to the new views.
	 */
	private void setLayout(ViewGroup parent, AnyKeyboardViewBase view) {
		checkThemeChanged();

		// 1.显示内容
		initSettingView();

		// 2.设置背景颜色
		mSettingContentNormalColor = view.getSettingContentNormalColor();
		mSettingContentCheckColor = view.getSettingContentCheckColor();
		mSeekbarNormalIcon = view.getSeekbarNormalIcon();
		mSeekbarProgressFinishColor = view.getSeekbarProgressFinishColor();
		mSeekbarProgressUnfinishColor = view.getSeekbarProgressUnfinishColor();

		// Chosen once per build: the theme's setting background if the keyboard view has one,
		// otherwise a copy of the board background.
		if (mBackground == null)
			if (view.getSettingBackground() == null) {
				mBackground = view.getBoardBackground().getConstantState().newDrawable();
			} else {
				mBackground = view.getSettingBackground();
			}
		// newDrawable gives the panel its own instance, so its bounds and state are not shared
		// with the cached mBackground.
		mSettingView.findViewById(R.id.view_panel).setBackground(mBackground.getConstantState().newDrawable());

		// Added only once per build and kept INVISIBLE until the slide-in animation starts, so the
		// panel does not appear at rest before it moves.
		if (mSettingView.getParent() == null) {
			parent.addView(mSettingView);
			mSettingView.setVisibility(View.INVISIBLE);
		}

		// A zero normal color means the theme supplied none; the check color is then replaced too,
		// with white at alpha 130 of 255.
		if (mSettingContentNormalColor == 0) {
			mSettingContentNormalColor = Color.WHITE;
			mSettingContentCheckColor = Color.argb(130, 255, 255, 255);
		}
		// pageView1 and pageView2 are inflated together in initSettingView, so checking pageView1
		// alone covers both pages.
		if(pageView1 != null) {
			((TextView)pageView1.findViewById(R.id.s_tv_sound)).setTextColor(mSettingContentNormalColor);
			((TextView)pageView1.findViewById(R.id.s_tv_autocaps)).setTextColor(mSettingContentNormalColor);
			((TextView)pageView1.findViewById(R.id.s_tv_gesture)).setTextColor(mSettingContentNormalColor);
			((TextView)pageView1.findViewById(R.id.s_tv_fontsize)).setTextColor(mSettingContentNormalColor);
			((TextView)pageView1.findViewById(R.id.s_tv_autocorrect)).setTextColor(mSettingContentNormalColor);
			((TextView)pageView1.findViewById(R.id.s_tv_rateus)).setTextColor(mSettingContentNormalColor);
			((TextView)pageView1.findViewById(R.id.s_tv_particle)).setTextColor(mSettingContentNormalColor);
			((TextView)pageView1.findViewById(R.id.s_tv_language)).setTextColor(mSettingContentNormalColor);
			((TextView)pageView2.findViewById(R.id.s_tv_setting)).setTextColor(mSettingContentNormalColor);
			((TextView)pageView2.findViewById(R.id.s_tv_feedback)).setTextColor(mSettingContentNormalColor);
			((TextView)pageView2.findViewById(R.id.s_tv_aboutus)).setTextColor(mSettingContentNormalColor);

			iv_sound = (ImageView) pageView1.findViewById(R.id.s_btn_sound); //声音设置
			iv_autocaps = (ImageView) pageView1.findViewById(R.id.s_btn_autocaps);
			iv_gesture = (ImageView) pageView1.findViewById(R.id.s_btn_gesture);
			iv_fontsize = (ImageView) pageView1.findViewById(R.id.s_btn_fontsize);
			iv_autocorrect = (ImageView) pageView1.findViewById(R.id.s_btn_autocorrect);
			iv_rateus = (ImageView) pageView1.findViewById(R.id.s_btn_rateus);
			iv_particle = (ImageView) pageView1.findViewById(R.id.s_btn_particle); // particle feature
			iv_language = (ImageView) pageView1.findViewById(R.id.s_btn_language); //语言
			iv_setting = (ImageView) pageView2.findViewById(R.id.s_btn_setting); //主页
			iv_feedback = (ImageView) pageView2.findViewById(R.id.s_btn_feedback);
			iv_aboutus = (ImageView) pageView2.findViewById(R.id.s_btn_aboutus);

			Utils.setTint(iv_sound.getDrawable(), mSettingContentNormalColor);

			// Each toggle icon shows its active image in the normal color when on, and its
			// inactive image in the check color when off; an unset key counts as on.
			final boolean autocaps = AnyApplication.getConfig().getSharePreferenceData(R.string.auto_caps_key, true);
			iv_autocaps.setImageResource(autocaps ? R.drawable.vector_drawable_btn_cap_active : R.drawable.vector_drawable_btn_cap_inactive);
			Utils.setTint(iv_autocaps.getDrawable(), autocaps ? mSettingContentNormalColor : mSettingContentCheckColor);

			final boolean autocorrect = AnyApplication.getConfig().getSharePreferenceData(R.string.settings_key_candidates_on, true);
			iv_autocorrect.setImageResource(autocorrect ? R.drawable.auto_correction_on : R.drawable.auto_correction_off);
			Utils.setTint(iv_autocorrect.getDrawable(), autocorrect ? mSettingContentNormalColor : mSettingContentCheckColor);

			boolean gesture = AnyApplication.getConfig().getGestureTyping();
			iv_gesture.setImageResource(gesture ? R.drawable.vector_drawable_btn_gesture_active : R.drawable.vector_drawable_btn_gesture_inactive);
			Utils.setTint(iv_gesture.getDrawable(), gesture ? mSettingContentNormalColor : mSettingContentCheckColor);

			Utils.setTint(iv_fontsize.getDrawable(), mSettingContentNormalColor);
			Utils.setTint(iv_setting.getDrawable(), mSettingContentNormalColor);
			Utils.setTint(iv_rateus.getDrawable(), mSettingContentNormalColor);
			Utils.setTint(iv_feedback.getDrawable(), mSettingContentNormalColor);

			boolean particle = AnyApplication.getConfig().getParticleEnable();
			iv_particle.setImageResource(particle ? R.drawable.vector_drawable_btn_particle_on : R.drawable.vector_drawable_btn_particle_off);
			 Utils.setTint(iv_particle.getDrawable(), particle ? mSettingContentNormalColor : mSettingContentCheckColor);

			Utils.setTint(iv_language.getDrawable(), mSettingContentNormalColor);
			Utils.setTint(iv_aboutus.getDrawable(), mSettingContentNormalColor);
		}

		if (tv_max!= null) {
			tv_min.setTextColor(mSettingContentNormalColor);
			tv_max.setTextColor(mSettingContentNormalColor);
		}
		// mImageViewList is created in initCirclePoint during initSettingView; a fresh pager
		// starts on page 0, so dot 0 gets the selected border.
		for (int i = 0; i< mImageViewList.length; i++) {
			if (i == 0) {
				mImageViewList[i].setBorderColor(mSettingContentNormalColor);
			} else {
				mImageViewList[i].setBorderColor(mSettingContentCheckColor);
			}
		}
	}

	/**
	 * All views and listeners are created only when mSettingView is null, so each listener is
	 * bound once per build.
	 */
	private void initSettingView() {
		if (mSettingView == null) {
			mSettingView = mLayoutInflater.inflate(R.layout.layout_settings, null);
			if (rowHeight != 0) {
				mSettingView.findViewById(R.id.iv_gap).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
			}
			pageView1 = mLayoutInflater.inflate(R.layout.layout_settings_p1, null);
			pageView2 = mLayoutInflater.inflate(R.layout.layout_settings_p2, null);
			// Clears the previous build's pages so the adapter holds only the two new ones.
			mViewList.clear();
			mViewList.add(pageView1);
			mViewList.add(pageView2);
			iv_sound = (ImageView) pageView1.findViewById(R.id.s_btn_sound);
			iv_autocaps = (ImageView) pageView1.findViewById(R.id.s_btn_autocaps);
			iv_gesture = (ImageView) pageView1.findViewById(R.id.s_btn_gesture);
			iv_fontsize = (ImageView) pageView1.findViewById(R.id.s_btn_fontsize);
			iv_autocorrect = (ImageView) pageView1.findViewById(R.id.s_btn_autocorrect);
			iv_rateus = (ImageView) pageView1.findViewById(R.id.s_btn_rateus);
			iv_language = (ImageView) pageView1.findViewById(R.id.s_btn_language);
			iv_particle = (ImageView) pageView1.findViewById(R.id.s_btn_particle);
			iv_setting = (ImageView) pageView2.findViewById(R.id.s_btn_setting);
			iv_feedback = (ImageView) pageView2.findViewById(R.id.s_btn_feedback);
			iv_aboutus = (ImageView) pageView2.findViewById(R.id.s_btn_aboutus);

			ll_sound = pageView1.findViewById(R.id.ll_sound);
			ll_autocaps = pageView1.findViewById(R.id.ll_autocaps);
			ll_gesture = pageView1.findViewById(R.id.ll_gesture);
			ll_fontsize = pageView1.findViewById(R.id.ll_fontsize);
			ll_autocorrect = pageView1.findViewById(R.id.ll_autocorrect);
			ll_rateus = pageView1.findViewById(R.id.ll_rateus);
			ll_particle = pageView1.findViewById(R.id.ll_particle);
			ll_language = pageView1.findViewById(R.id.ll_language);
			ll_setting = pageView2.findViewById(R.id.ll_setting);
			ll_feedback = pageView2.findViewById(R.id.ll_feedback);
			ll_aboutus = pageView2.findViewById(R.id.ll_aboutus);

			//设置音量和震动
			ll_sound.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound();

					if (mSettingSoundView == null) {
						mSettingSoundView = mLayoutInflater.inflate(R.layout.layout_setting_sound, null);
						mSettingSoundView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//防止点击穿透
							}
						});
						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						// The height is copied from mParent at creation time, so the sub-panel
						// covers the parent as it is then.
						lp.height = mParent.getHeight();
						mSettingSoundView.setLayoutParams(lp);
						mParent.addView(mSettingSoundView);

						//设置颜色
						ImageView iv = (ImageView) mSettingSoundView.findViewById(R.id.seekbar_iv);
						Utils.setTint(iv.getDrawable(), mSettingContentNormalColor);
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								hideSettingSoundView();
							}
						});
						mSettingSoundView.setBackground(mBackground);
						mSettingSoundView.setVisibility(View.INVISIBLE);

						//读取音量和震动设置
						final int soundVolume = Integer.parseInt(AnyApplication.getConfig().getSharePreferenceData(R.string.custom_sound_volume_key, "60"));
						LogUtil.i("读取soundVolume:"+ soundVolume);
						SoundsUtil.getInstance().setSoundVolume(soundVolume);

						// Vibration duration also comes from a string preference, with its default
						// taken from a string resource.
						final int vibrationDuration = Integer.parseInt(AnyApplication.getConfig().getSharePreferenceData(R.string.settings_key_vibrate_on_key_press_duration, mContext.getResources().getString(R.string.settings_default_vibrate_on_key_press_duration)));
						SoundsUtil.getInstance().setDuration(vibrationDuration);

						final SeekBar seekbar_sound = (SeekBar) mSettingSoundView.findViewById(R.id.seekbar_sound);
						final SeekBar seekbar_vibration = (SeekBar) mSettingSoundView.findViewById(R.id.seekbar_vibration);

						seekbar_sound.setProgress(soundVolume);
						seekbar_vibration.setProgress(vibrationDuration);

						int[][] states = {new int[] {}, new int[]{}};
						int[] colors = {mSeekbarProgressFinishColor, mSeekbarProgressUnfinishColor};
						ColorStateList colorList = new ColorStateList(states, colors);
						// setProgressTintList exists only from API 21, so older devices keep the
						// layout's own progress colors.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							seekbar_sound.setProgressTintList(colorList);
							seekbar_vibration.setProgressTintList(colorList);
						}

						if (mSeekbarNormalIcon != null) {
							seekbar_sound.setThumb(mSeekbarNormalIcon);
							// The second seekbar gets its own copy of the thumb, so each seekbar
							// holds a separate drawable with its own bounds and callback.
							seekbar_vibration.setThumb(mSeekbarNormalIcon.getConstantState().newDrawable());
						}
						// Opening the sub-panel turns sound on and switches to the custom volume
						// in preferences.
						AnyApplication.getConfig().setSharePreferenceData(R.string.settings_key_sound_on, true);
						AnyApplication.getConfig().setSharePreferenceData(R.string.use_custom_sound_volume_key, true);

						seekbar_sound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							// The value is saved only on release and only if it differs from the
							// one SoundsUtil holds; a sample then plays at the new volume.
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								int progress = seekBar.getProgress();
								if (progress != SoundsUtil.getInstance().getSoundVolume()) {
									SoundsUtil.getInstance().setSoundVolume(progress);
									AnyApplication.getConfig().setSharePreferenceData(R.string.custom_sound_volume_key,progress+"");
									SoundsUtil.getInstance().playSound(mContext);
								}
							}
						});

						seekbar_vibration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							// Same pattern as the volume bar, but no sample plays for a new
							// vibration duration.
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								int progress = seekBar.getProgress();
								if (progress != SoundsUtil.getInstance().getDuration()) {
									SoundsUtil.getInstance().setDuration(progress);
									AnyApplication.getConfig().setSharePreferenceData(R.string.settings_key_vibrate_on_key_press_duration, progress +"");
								}
							}
						});
					}

					//设置字体颜色
					((TextView) mSettingSoundView.findViewById(R.id.tv_name_audio)).setTextColor(mSettingContentNormalColor);
					((TextView) mSettingSoundView.findViewById(R.id.tv_name_vibration)).setTextColor(mSettingContentNormalColor);
					Utils.setTint(((ImageView) mSettingSoundView.findViewById(R.id.iv_audio)).getDrawable(), mSettingContentNormalColor);
					Utils.setTint(((ImageView) mSettingSoundView.findViewById(R.id.iv_vibration)).getDrawable(), mSettingContentNormalColor);
					// Toggles on visibility: after creation or a finished hide it is INVISIBLE, so
					// the tap shows it; during a hide animation it is still VISIBLE until the end,
					// so a tap starts another hide.
					if (mSettingSoundView.getVisibility() != View.VISIBLE)
						showSettingSoundView();
					else
						hideSettingSoundView();

				}
			});

			//自动大写切换
			final ImageView f_iv_autocaps = iv_autocaps;
			// Reads the saved value, updates the icon to the flipped state, then writes the
			// flipped value back.
			ll_autocaps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound();

					boolean autocaps = AnyApplication.getConfig().getSharePreferenceData(R.string.auto_caps_key, true);
					if (!autocaps) {
						f_iv_autocaps.setImageResource(R.drawable.vector_drawable_btn_cap_active);
						Utils.setTint(f_iv_autocaps.getDrawable(), mSettingContentNormalColor);
					} else {
						f_iv_autocaps.setImageResource(R.drawable.vector_drawable_btn_cap_inactive);
						Utils.setTint(f_iv_autocaps.getDrawable(), mSettingContentCheckColor);
					}

					AnyApplication.getConfig().setSharePreferenceData(R.string.auto_caps_key, !autocaps);
				}
			});

			// 候选输入设置
			ll_autocorrect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound();
					// Hides the keyboard first, then opens the preference screen 300 ms later on
					// the main thread.
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("action_hide_keyboard"));
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						public void run() {
							Utils.startSettingsActivity(mContext,SettingsActivity.Settings.PREFERENCE,mContext.getString(R.string.navi_preference));
						}
					}, 300);
				}
			});

			final ImageView f_iv_gesture = iv_gesture;
			ll_gesture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound();

					// On a non-English keyboard a toast is shown and neither the icon nor the
					// preference changes.
					if (!AnyKeyboardViewBase.isEnKeyboard()) {
						Toast.makeText(mContext, "Currently only support English Gesture Typing", Toast.LENGTH_LONG).show();
						return;
					}

					boolean gesture = AnyApplication.getConfig().getGestureTyping();
					if (!gesture) {
						f_iv_gesture.setImageResource(R.drawable.vector_drawable_btn_gesture_active);
						Utils.setTint(f_iv_gesture.getDrawable(), mSettingContentNormalColor);
					} else {
						f_iv_gesture.setImageResource(R.drawable.vector_drawable_btn_gesture_inactive);
						Utils.setTint(f_iv_gesture.getDrawable(), mSettingContentCheckColor);
					}

					AnyApplication.getConfig().setGestureTyping(!gesture);
				}
			});

			//中弹窗调整文字大小
			ll_fontsize.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound();

					// hideSettingView starts the slide-out, which ends in destroyView, and the
					// dialog is shown at once over the keyboard view passed to it.
					FontSizeDialog dialog = new FontSizeDialog(mContext, mKeyboardViewBase);
					hideSettingView();
					dialog.show();

				}
			});

			//设置主页
			ll_setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound();
					// send analytics event
					AnalyticsManager.getInstance(mContext).sendScreenEvent("skin_mainapp");
					// Tears the panel down without animation before leaving;
					// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context
					// that is not an Activity.
					closeSettingView(false);
					Intent intent=new Intent(mContext, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("key_open_navi_setting", true);
					mContext.startActivity(intent);

					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("action_hide_keyboard"));
				}
			});

			//rate us
			ll_rateus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playSound();
					// Opens the store listing for this app's own package name.
					Utils.toMarket(mContext, mContext.getPackageName());
				}
			});

			//feedback
			ll_feedback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the feedback screen, closes the panel at once, then broadcasts an
					// intent to hide the edit preview.
					playSound();
					Utils.startSettingsActivity(mContext,SettingsActivity.Settings.FEEDBACK,mContext.getString(R.string.navi_feedback));
					closeSettingView(false);

					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("action_hide_edit_preview"));
				}
			});

			//particle

			final ImageView f_iv_particle = iv_particle;
			ll_particle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound();

					// Same flip pattern as autocaps, with an unset key counting as on.
					boolean particle = AnyApplication.getConfig().getSharePreferenceData(R.string.setting_particle, true);
					if (!particle) {
						f_iv_particle.setImageResource(R.drawable.vector_drawable_btn_particle_on);
						Utils.setTint(f_iv_particle.getDrawable(), mSettingContentNormalColor);
					} else {
						f_iv_particle.setImageResource(R.drawable.vector_drawable_btn_particle_off);
						Utils.setTint(f_iv_particle.getDrawable(), mSettingContentCheckColor);
					}

					AnyApplication.getConfig().setSharePreferenceData(R.string.setting_particle, !particle);

				}
			});

			//语言设置
			ll_language.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound();
					// Unlike feedback, the panel stays open while the language screen opens.
					Utils.startSettingsActivity(mContext,SettingsActivity.Settings.LANGUAGE,mContext.getString(R.string.navi_language));
				}
			});

			//关于我们
			ll_aboutus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound();
					Utils.startSettingsActivity(mContext,SettingsActivity.Settings.ABOUT,mContext.getString(R.string.navi_about));
				}
			});

			// The adapter below adds its page views directly to the pager and uses each view as
			// its own key, so isViewFromObject is an identity test.
			vp = (AutoFitViewPager) mSettingView.findViewById(R.id.setttingpager);
		    pagerAdapter = new PagerAdapter() {
				@Override
				public int getCount() {
					return mViewList.size();
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					container.addView(mViewList.get(position));
					return mViewList.get(position);
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {

					container.removeView(mViewList.get(position));
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}
			};

			vp.setAdapter(pagerAdapter);
			// On page change the selected dot gets the normal border and every other dot the check
			// color.
			vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int i, float v, int i1) {

				}

				@Override
				public void onPageSelected(int i) {
					CircleImageView imageView = mImageViewList[i];
					LogUtil.i("选择的index:" + i + "----img tag:" + imageView.getTag().toString());

					imageView.setBorderColor(mSettingContentNormalColor);
					for (int j = 0; j< mImageViewList.length; j++) {
						if (i != j) {
							mImageViewList[j].setBorderColor(mSettingContentCheckColor);
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(int i) {

				}
			});

			// Runs after the page list is filled, so there is one dot per page.
			initCirclePoint(mContext);
		}
	}

	/**
	 * Toggle entry point: the theme check runs before the null test, so after a theme change a tap
	 * builds a fresh panel instead of closing a stale one.
	 */
	public void switchSettingView(final ViewGroup parent, AnyKeyboardViewBase view, Callback callback) {
		mCallback = callback;
		mParent = parent;
		mKeyboardViewBase = view;

		checkThemeChanged();

		if (mSettingView == null) {
			setLayout(parent, view);
			showSettingView();
		} else {
			closeSettingView(true);
		}
	}

	/**
	 * Returns false when no panel exists. With animation it returns true at once and the teardown
	 * and callback happen when the slide ends; without it both happen now, and the callback
	 * receives false.
	 */
	public boolean closeSettingView(boolean animated) {
		if (mSettingView == null)
			return false;

		if (animated) {
			hideSettingView();
		} else {
			destroyView();
			if (mCallback != null)
				mCallback.onComplete(mSettingView != null);
		}
		return true;
	}

	private void initCirclePoint(Context context){
		ViewGroup group = (ViewGroup)mSettingView.findViewById(R.id.img_group);
		// One dot per page, 20 by 20 pixels with 20-pixel side margins and a border 10 pixels
		// wide.
		mImageViewList = new CircleImageView[mViewList.size()];

		for (int i = 0; i < mViewList.size(); i++) {
			CircleImageView imageView = new CircleImageView(context);
			imageView.setTag(String.valueOf(i));
			imageView.setImageResource(R.drawable.alpha);
			imageView.setDisableCircularTransformation(false);
			imageView.setBorderWidth(10);

			mImageViewList[i] = imageView;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
			lp.setMargins(20,0,20,0);
			imageView.setLayoutParams(lp);

			// Tapping any dot closes the panel at once, without animation.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeSettingView(false);
				}
			});

			group.addView(mImageViewList[i]);
		}
	}
	
	void showSettingView() {
		if (mSettingView == null) {
			Logger.e(TAG, "mSettingView is null");
			return;
		}

		// Slides from 800 pixels below up to rest; the view was added INVISIBLE, so it becomes
		// visible when the animation starts.
		final TranslateAnimation animation = new TranslateAnimation(0, 0, BOTTOM_HIDE, 0); // 从屏幕底部向上弹出
		animation.setDuration(MOVE_DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (mSettingView != null)
					mSettingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// If the panel was torn down during the slide, no callback is sent.
				if ((mCallback != null) && (mSettingView != null))
					mCallback.onComplete(mSettingView.getVisibility() == View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		mSettingView.startAnimation(animation);


	}

	/**
	 * At the end of the slide the panel is destroyed, so the callback always receives false.
	 */
	void hideSettingView() {
		if (mSettingView == null) {
			Logger.e(TAG, "mSettingView is null");
			return;
		}

		// 隐藏setting view
		final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, BOTTOM_HIDE); // 从屏幕底部向下弹出
		animation.setDuration(MOVE_DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				destroyView();
				if (mCallback != null)
					mCallback.onComplete(mSettingView != null);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		mSettingView.startAnimation(animation);

	}

	void showSettingSoundView() {
		if (mSettingSoundView == null) {
			Logger.e(TAG, "mSettingSoundView is null");
			return;
		}

		final TranslateAnimation animation = new TranslateAnimation(0, 0, BOTTOM_HIDE, 0); // 从屏幕底部向上弹出
		animation.setDuration(MOVE_DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// mSettingSoundView must still exist when the animation starts, because this
				// listener has no null check.
				mSettingSoundView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		mSettingSoundView.startAnimation(animation);


	}

	void hideSettingSoundView() {
		if (mSettingSoundView == null) {
			Logger.e(TAG, "mSettingSoundView is null");
			return;
		}

		// 隐藏声音设置view
		final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, BOTTOM_HIDE); // 从屏幕底部向下弹出
		animation.setDuration(MOVE_DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The sub-panel stays attached and only becomes invisible, so the next tap on the
				// sound row reuses it until destroyView removes it.
				mSettingSoundView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		mSettingSoundView.startAnimation(animation);

	}
	
	
	/**
	 * Gives click feedback for every panel tap, using the saved volume (default "60") and the
	 * vibration duration from the default shared preferences; both values are parsed with
	 * parseInt, which throws on non-numeric text.
	 */
	private void playSound() {
		final int soundVolume = Integer.parseInt(AnyApplication.getConfig().getSharePreferenceData(R.string.custom_sound_volume_key, "60"));
		VelneNor.playSound(mContext, R.raw.key_sound_default, soundVolume);
		VelneNor.vibrate(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.settings_key_vibrate_on_key_press_duration), mContext.getString(R.string.settings_default_vibrate_on_key_press_duration))));
	}
}
