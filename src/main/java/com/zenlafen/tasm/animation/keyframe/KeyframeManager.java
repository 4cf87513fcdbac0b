/*
 * Runs CSS-style keyframe animations on one Android view. The setAnimation* methods parse the
 * shorthand or single animation properties into mInfo, and applyAnimation turns the named
 * keyframes from the UI into ObjectAnimators. applyAnimation compares mInfo with mLastInfo and
 * handles a pure pause or resume on the existing animators. Otherwise it winds down the previous
 * run, captures the view's current values, and parses the keyframes into per-property Keyframe
 * lists. It then builds one animator for the view and, when a background drawable exists, one for
 * the drawable's color. Missing 0% and 100% frames are filled with the captured values, and a
 * nested listener reports start, iteration and end events back to the UI.
 */
package com.zenlafen.tasm.animation.keyframe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.zenlafen.react.bridge.ReadableMap;
import com.zenlafen.tasm.animation.AnimationInfo;
import com.zenlafen.tasm.animation.InterpolatorFactory;
import com.zenlafen.tasm.base.LLog;
import com.zenlafen.tasm.behavior.CSSColor;
import com.zenlafen.tasm.behavior.ui.LynxUI;
import com.zenlafen.tasm.behavior.ui.utils.BackgroundDrawable;
import com.zenlafen.tasm.behavior.ui.utils.BackgroundManager;
import com.zenlafen.tasm.behavior.ui.utils.TransformProps;
import com.zenlafen.tasm.event.LynxCustomEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class KeyframeManager {
  /**
   * Animators from the last build in target order, the view's first and the background drawable's
   * second, with empty slots removed; null when nothing was built or after the end listener fires.
   */
  private ObjectAnimator[] mAnimators;
  /**
   * Set when isOnlyChangePlayState pauses the animators and cleared when it resumes them; a resume
   * only happens while this is set.
   */
  private boolean mIsTerminated;
  /**
   * Settings being edited by the setters; resetAnimationManager replaces it with a fresh
   * AnimationInfo.
   */
  private AnimationInfo mInfo;
  /**
   * Copy of mInfo taken at the last build or play-state change; null means nothing was applied
   * since the last reset, which isNewAnimation treats as a change.
   */
  private AnimationInfo mLastInfo;
  /**
   * Set by parseKeyframes when any transform string contains a percent sign.
   */
  private boolean misPercentTransform;
  /**
   * Held weakly; each use checks for null and quietly does nothing once the referent is gone.
   */
  private WeakReference<LynxUI> mUI;
  private WeakReference<View> mView;

  /**
   * Keyframes for the current name, fetched from the UI: keys are percentage strings such as
   * "25%", values are ReadableMaps of CSS property name to string value.
   */
  private Map mKeyframesMap;

  /**
   * Indexed by the property ids below; they mark properties that already have a keyframe at
   * exactly fraction 0 or 1, so calKfHolder only adds the missing endpoints.
   */
  private boolean[] hasStartKeyframe;
  private boolean[] hasEndKeyframe;

  /**
   * Property ids used only as indexes into hasStartKeyframe and hasEndKeyframe;
   * LynxAnimationPropertyNum is their length.
   */
  private static final int LynxAnimationOpa = 0;
  private static final int LynxAnimationTranX = 1;
  private static final int LynxAnimationTranY = 2;
  private static final int LynxAnimationTranZ = 3;
  private static final int LynxAnimationRot = 4;
  private static final int LynxAnimationRotX = 5;
  private static final int LynxAnimationRotY = 6;
  private static final int LynxAnimationScaX = 7;
  private static final int LynxAnimationScaY = 8;
  private static final int LynxAnimationBColor = 9;
  private static final int LynxAnimationPropertyNum = 10;

  /**
   * One Keyframe list per animatable property, replaced by initAnimation on each build;
   * endPreAnimation still reads the previous build's lists before that happens.
   */
  private ArrayList<Keyframe> mOpaKfList;
  private ArrayList<Keyframe> mTranXKfList;
  private ArrayList<Keyframe> mTranYKfList;
  private ArrayList<Keyframe> mTranZKfList;
  private ArrayList<Keyframe> mRotKfList;
  private ArrayList<Keyframe> mRotXKfList;
  private ArrayList<Keyframe> mRotYKfList;
  private ArrayList<Keyframe> mScaXKfList;
  private ArrayList<Keyframe> mScaYKfList;
  private ArrayList<Keyframe> mBColorKfList;

  /**
   * View values captured by getOrigin before each build; used as the missing endpoint frames and
   * as the values restored when forward fill does not apply.
   */
  private float mOriginalOpa;
  private float mOriginalTranX;
  private float mOriginalTranY;
  private float mOriginalTranZ;
  private float mOriginalRot;
  private float mOriginalRotX;
  private float mOriginalRotY;
  private float mOriginalScaX;
  private float mOriginalScaY;
  private int mOriginalBColor;

  /**
   * Codes stored in AnimationInfo for play state, fill mode and direction.
   */
  private static final int LynxAnimationPlayStateRunning = 0;
  private static final int LynxAnimationPlayStatePaused = 1;

  private static final int LynxAnimationFillModeNone = 0;
  private static final int LynxAnimationFillModeForwards = 1;
  private static final int LynxAnimationFillModeBackwards = 2;
  private static final int LynxAnimationFillModeBoth = 3;

  private static final int LynxAnimationDirectionNormal = 0;
  private static final int LynxAnimationDirectionReverse = 1;
  private static final int LynxAnimationDirectionAlternate = 2;
  private static final int LynxAnimationDirectionAlternateReverse = 3;

  /**
   * Event names sent to the UI only when it has registered a handler under that exact name.
   */
  private static final String EVENT_START = "animationstart";
  private static final String EVENT_END = "animationend";
  private static final String EVENT_ITERATION = "animationiteration";

  public KeyframeManager(View view, LynxUI ui) {
    mUI = new WeakReference<>(ui);
    mView = new WeakReference<>(view);
    resetAnimationManager();
  }

  /**
   * Drops all parsed settings, including the name. The methods here that may hold animators end
   * them first, because this discards mAnimators without stopping them.
   */
  private void resetAnimationManager() {
    mIsTerminated = false;
    mAnimators = null;
    mInfo = new AnimationInfo();
    mLastInfo = null;
    misPercentTransform = false;
  }

  public boolean isPercentTransform() {
    return misPercentTransform;
  }

  /**
   * Accepts only the digits 0-9, so signs and decimal points fail; an empty string passes because
   * no character is checked.
   */
  private boolean checkInt(String str) {
    for (int i = 0; i != str.length(); ++i) {
      char ch = str.charAt(i);
      if (ch < '0' || ch > '9') {
        return false;
      }
    }
    return true;
  }

  /**
   * Accepts digits with at most one '.', plus one leading '-' when hasMinus is true. For example,
   * "1.5" passes, "-2" passes only with hasMinus, and "1.2.3" and "1e3" fail. With hasMinus the
   * string must be non-empty, as charAt(0) is read.
   */
  private boolean checkFloat(String str, boolean hasMinus) {
    int start = 0;
    if (hasMinus && str.charAt(0) == '-') {
      start = 1;
    }
    int numPoint = 0;
    for (int i = start; i != str.length(); ++i) {
      char ch = str.charAt(i);
      if (ch == '.') {
        numPoint++;
      } else if (ch < '0' || ch > '9') {
        return false;
      }
    }
    return numPoint <= 1;
  }

  /**
   * Accepts a bare "0" or a string ending in rad, deg or turn. For suffixed values the last three
   * characters are removed and the rest must pass checkFloat with an optional minus; e.g. "-90deg"
   * leaves "-90", which passes.
   */
  private boolean isRotateValueValid(String str) {
    if (!str.endsWith("rad") && !str.endsWith("deg") && !str.endsWith("turn")
        && !str.equals("0")) {
      return false;
    }
    if (!str.equals("0")) {
      str = str.substring(0, str.length() - 3);
      return checkFloat(str, true);
    }
    return true;
  }

  /**
   * Both accessors return null once the weakly held object has been collected.
   */
  LynxUI getUI() {
    return mUI.get();
  }

  View getView() {
    return mView.get();
  }

  /**
   * The reversal itself is done in parseKeyframes by flipping each keyframe fraction; this only
   * reports the direction code.
   */
  private boolean isDirectionReverse() {
    return mInfo.getDirection() == LynxAnimationDirectionReverse
        || mInfo.getDirection() == LynxAnimationDirectionAlternateReverse;
  }

  /**
   * The alternate variants map to ValueAnimator.REVERSE repeat mode in applyAnimation.
   */
  private boolean isDirectionAlternate() {
    return mInfo.getDirection() == LynxAnimationDirectionAlternate
        || mInfo.getDirection() == LynxAnimationDirectionAlternateReverse;
  }

  /**
   * "both" counts as forwards here and as backwards in isFillModeBackwards.
   */
  private boolean isFillModeForwards() {
    return mInfo.getFillMode() == LynxAnimationFillModeForwards
        || mInfo.getFillMode() == LynxAnimationFillModeBoth;
  }

  private boolean isFillModeBackwards() {
    return mInfo.getFillMode() == LynxAnimationFillModeBackwards
        || mInfo.getFillMode() == LynxAnimationFillModeBoth;
  }

  /**
   * Handles a play-state-only change in place. Paused with live animators pauses them and sets
   * mIsTerminated; running resumes them only if mIsTerminated is set. pause and resume need API
   * 19, so on older systems only the flag changes, but true is still returned so no rebuild
   * happens.
   */
  private boolean isOnlyChangePlayState() {
    if (mAnimators != null && mInfo.getPlayState() == LynxAnimationPlayStatePaused) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        for (ObjectAnimator animator : mAnimators) {
          animator.pause();
        }
      }
      mIsTerminated = true;
      return true;
    } else if (mAnimators != null && mIsTerminated
        && mInfo.getPlayState() == LynxAnimationPlayStateRunning) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        for (ObjectAnimator animator : mAnimators) {
          animator.resume();
        }
      }
      mIsTerminated = false;
      return true;
    }
    return false;
  }

  /**
   * Two nulls are equal and exactly one null is a change. Otherwise any difference in name,
   * duration, delay, timing type, iteration count, fill mode, direction or play state counts as
   * new. Keyframe contents are not compared; applyAnimation(true) rebuilds anyway when animators
   * exist.
   */
  private boolean isNewAnimation(AnimationInfo info1, AnimationInfo info2) {
    if (info1 == null && info2 == null) {
      return false;
    } else if (info1 != null && info2 == null) {
      return true;
    } else if (info1 == null && info2 != null) {
      return true;
    }

    return !info1.getName().equals(info2.getName())
        || info1.getDuration() != info2.getDuration() || info1.getDelay() != info2.getDelay()
        || info1.getTimingType() != info2.getTimingType()
        || info1.getIterationCount() != info2.getIterationCount()
        || info1.getFillMode() != info2.getFillMode() || info1.getDirection() != info2.getDirection()
        || info1.getPlayState() != info2.getPlayState();
  }

  /**
   * Null ends every live animator, which jumps them to their end values, and resets all settings.
   */
  public boolean setAnimationName(String name) {
    if (name == null) {
      if (mAnimators != null) {
        for (ObjectAnimator animator : mAnimators) {
          animator.end();
        }
      }
      resetAnimationManager();
      return false;
    }
    mInfo.setName(name);
    return true;
  }

  /**
   * Null or "0" ends the animators and resets all settings, including a name set earlier.
   * Otherwise milliseconds are stored, truncated to a long: "200ms" gives 200 and "1.5s" gives
   * 1500. Any other suffix returns false with nothing changed.
   */
  public boolean setAnimationDuration(String duration_in) {
    if (duration_in == null || duration_in.equals("0")) {
      if (mAnimators != null) {
        for (ObjectAnimator animator : mAnimators) {
          animator.end();
        }
      }
      resetAnimationManager();
      return false;
    }
    // The "ms" test must come first, because "200ms" also ends with "s" and would otherwise parse
    // "200m".
    if (duration_in.endsWith("ms")) {
      String num_str = duration_in.substring(0, duration_in.length() - 2);
      if (checkFloat(num_str, false)) {
        mInfo.setDuration((long) Float.parseFloat(num_str));
        return true;
      }
    } else if (duration_in.endsWith("s")) {
      String num_str = duration_in.substring(0, duration_in.length() - 1);
      if (checkFloat(num_str, false)) {
        mInfo.setDuration((long) (Float.parseFloat(num_str) * 1000));
        return true;
      }
    }
    return false;
  }

  /**
   * Uses the same units as duration. Unlike duration, "0" is accepted as zero delay, and null
   * changes nothing. Fractions of a millisecond are dropped by the long cast: "0.0015s" gives 1.
   */
  public boolean setAnimationDelay(String delay_in) {
    if (delay_in == null) {
      return false;
    }

    // "0" clears the delay.
    if (delay_in.equals("0")) {
      mInfo.setDelay(0);
      return true;
    }

    if (delay_in.endsWith("ms")) {
      String num_str = delay_in.substring(0, delay_in.length() - 2);
      if (checkFloat(num_str, false)) {
        mInfo.setDelay((long) Float.parseFloat(num_str));
        return true;
      }
    } else if (delay_in.endsWith("s") && !delay_in.endsWith("wards")) {
      String num_str = delay_in.substring(0, delay_in.length() - 1);
      if (checkFloat(num_str, false)) {
        mInfo.setDelay((long) (Float.parseFloat(num_str) * 1000));
        return true;
      }
    }
    return false;
  }

  /**
   * "0" and non-digit strings return false, leaving the previous count in place.
   */
  public boolean setAnimationIterationCount(String count_in) {
    if (count_in == null) {
      return false;
    }
    if (count_in.equals("0")) {
      return false;
    } else if (count_in.equals("infinite")) {
      // "infinite" is stored as a large finite repeat count, not ValueAnimator.INFINITE.
      mInfo.setIterationCount(1000000000);
      return true;
    }
    if (checkInt(count_in)) {
      // ObjectAnimator.setRepeatCount counts repeats after the first run, so "3" is stored as 2
      // and plays three times in all.
      mInfo.setIterationCount(Integer.parseInt(count_in) - 1);
      return true;
    }
    return false;
  }

  /**
   * Unknown words return false so setAnimation can try the token as a later field.
   */
  public boolean setAnimationDirection(String direction_in) {
    if (direction_in == null) {
      return false;
    }
    switch (direction_in) {
      case "normal":
        mInfo.setDirection(LynxAnimationDirectionNormal);
        return true;
      case "reverse":
        mInfo.setDirection(LynxAnimationDirectionReverse);
        return true;
      case "alternate":
        mInfo.setDirection(LynxAnimationDirectionAlternate);
        return true;
      case "alternate-reverse":
        mInfo.setDirection(LynxAnimationDirectionAlternateReverse);
        return true;
    }
    return false;
  }

  public boolean setAnimationFillMode(String fill_mode_in) {
    if (fill_mode_in == null) {
      return false;
    }
    switch (fill_mode_in) {
      case "none":
        mInfo.setFillMode(LynxAnimationFillModeNone);
        return true;
      case "forwards":
        mInfo.setFillMode(LynxAnimationFillModeForwards);
        return true;
      case "backwards":
        mInfo.setFillMode(LynxAnimationFillModeBackwards);
        return true;
      case "both":
        mInfo.setFillMode(LynxAnimationFillModeBoth);
        return true;
    }
    return false;
  }

  public boolean setAnimationPlayState(String play_state_in) {
    if (play_state_in == null) {
      return false;
    }
    if (play_state_in.equals("running")) {
      mInfo.setPlayState(LynxAnimationPlayStateRunning);
      return true;
    } else if (play_state_in.equals("paused")) {
      mInfo.setPlayState(LynxAnimationPlayStatePaused);
      return true;
    }
    return false;
  }

  /**
   * The parsing and storing are delegated to InterpolatorFactory, which writes into mInfo.
   */
  public boolean setAnimationTimingFunction(String function_in) {
    return InterpolatorFactory.setAnimationTimingFunction(this.mInfo, function_in);
  }

  /**
   * Parses the shorthand after ending any live animators and resetting, so every call starts from
   * default settings.
   */
  public boolean setAnimation(String keyframe) {
    if (mAnimators != null) {
      for (ObjectAnimator animator : mAnimators) {
        animator.end();
      }
    }
    resetAnimationManager();
     //attention reset mLastInfo;
    if (keyframe == null) {
      return false;
    }

    // attention: support skipping some animation features;
    String[] args = keyframe.split(" ");
    int index = 0;
    // A setter that rejects a token leaves index unchanged, so the same token is offered to the
    // next setter. An accepted one advances index, and returns true once the last token is
    // consumed. For example, "spin 2s infinite" sets name, duration and iteration count, with the
    // timing function and delay skipped.
    if (setAnimationName(args[index]) && ++index == args.length) {
      return true;
    }
    if (setAnimationDuration(args[index]) && ++index == args.length) {
      return true;
    }
    if (setAnimationTimingFunction(args[index]) && ++index == args.length) {
      return true;
    }
    if (setAnimationDelay(args[index]) && ++index == args.length) {
      return true;
    }
    if (setAnimationIterationCount(args[index]) && ++index == args.length) {
      return true;
    }
    if (setAnimationDirection(args[index]) && ++index == args.length) {
      return true;
    }
    if (setAnimationFillMode(args[index]) && ++index == args.length) {
      return true;
    }
    if (setAnimationPlayState(args[index]) && ++index == args.length) {
      return true;
    }
    // Reached when some token matched none of the remaining setters, so the parse fails even
    // though earlier fields were already stored in mInfo.
    LLog.e("Lynx", "Animation input error.");
    return false;
  }

  /**
   * The name is resolved by ObjectAnimator to a setter on the target, e.g. "Alpha" to setAlpha;
   * the keyframes must already be sorted by fraction.
   */
  private PropertyValuesHolder calHolder(ArrayList<Keyframe> list, String name) {
    PropertyValuesHolder holder;
    Keyframe[] keyframes = list.toArray(new Keyframe[list.size()]);
    holder = PropertyValuesHolder.ofKeyframe(name, keyframes);
    return holder;
  }

  /**
   * Converts an angle to degrees: "0.5turn" gives 180 and "3.14159rad" gives about 180. A bare "0"
   * or any other suffix gives 0.
   */
  private float calAngle(String fontAngle) {
    float angle = 0;
    if (fontAngle.equals("0")) {
      return 0;
    } else if (fontAngle.endsWith("deg")) {
      fontAngle = fontAngle.substring(0, fontAngle.length() - 3);
      angle = Float.parseFloat(fontAngle);
    } else if (fontAngle.endsWith("rad")) {
      String num_str = fontAngle.substring(0, fontAngle.length() - 3);
      angle = Float.parseFloat(num_str);
      angle = angle * 180 / (float) Math.PI;
    } else if (fontAngle.endsWith("turn")) {
      String num_str = fontAngle.substring(0, fontAngle.length() - 4);
      angle = Float.parseFloat(num_str);
      angle = angle * 360;
    }
    return angle;
  }

  /**
   * Uses exact float equality, so only "0%" and "100%" (or their flipped values under reverse)
   * mark an endpoint.
   */
  private void calStartEnd(float num, int id) {
    if (num == 0) {
      hasStartKeyframe[id] = true;
    }
    if (num == 1) {
      hasEndKeyframe[id] = true;
    }
  }

  /**
   * Must run after endPreAnimation, which reads the previous build's lists to set the view's final
   * values.
   */
  private void initAnimation() {
    hasStartKeyframe = new boolean[LynxAnimationPropertyNum];
    hasEndKeyframe = new boolean[LynxAnimationPropertyNum];

    mOpaKfList = new ArrayList<>();
    mTranXKfList = new ArrayList<>();
    mTranYKfList = new ArrayList<>();
    mTranZKfList = new ArrayList<>();
    mRotKfList = new ArrayList<>();
    mRotXKfList = new ArrayList<>();
    mRotYKfList = new ArrayList<>();
    mScaXKfList = new ArrayList<>();
    mScaYKfList = new ArrayList<>();
    mBColorKfList = new ArrayList<>();
  }

  /**
   * Skipped entirely when the view is gone, leaving the values from the previous capture.
   */
  private void getOrigin() {
    View view = getView();
    if (view == null) {
      return;
    }
    mOriginalOpa = view.getAlpha();
    mOriginalTranX = view.getTranslationX();
    mOriginalTranY = view.getTranslationY();
    // translationZ exists only from API 21, and the stored value stays at its last value on older
    // systems.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      mOriginalTranZ = view.getTranslationZ();
    }

    mOriginalRot = view.getRotation();
    mOriginalRotX = view.getRotationX();
    mOriginalRotY = view.getRotationY();
    mOriginalScaX = view.getScaleX();
    mOriginalScaY = view.getScaleY();
    LynxUI ui = getUI();
    if (ui != null) {
      mOriginalBColor = ui.getBackgroundColor();
    }
  }

  /**
   * The background color goes to the BackgroundDrawable when the UI has one, since that is what
   * the second animator targets; otherwise it goes to the view.
   */
  private void setOrigin() {
    View view = getView();
    if (view == null) {
      return;
    }
    view.setAlpha(mOriginalOpa);
    view.setTranslationX(mOriginalTranX);
    view.setTranslationY(mOriginalTranY);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      view.setTranslationZ(mOriginalTranZ);
    }
    view.setRotation(mOriginalRot);
    view.setRotationX(mOriginalRotX);
    view.setRotationY(mOriginalRotY);
    view.setScaleX(mOriginalScaX);
    view.setScaleY(mOriginalScaY);
    BackgroundDrawable bd = getBackgroundDrawable();
    if (bd != null) {
      bd.setColor(mOriginalBColor);
    } else {
      view.setBackgroundColor(mOriginalBColor);
    }
  }

  /**
   * Null or empty input returns null, which parseKeyframes treats as invalid. The root and element
   * font sizes and dimensions are read at parse time, so later size changes need a reparse.
   */
  private static TransformProps parseTransformProperty(LynxUI ui, String prop) {
    if (TextUtils.isEmpty(prop)) {
      return null;
    }
    return TransformProps.processTransform(prop,
        ui.getLynxContext().getUIBody().getFontSize(), ui.getFontSize(),
        ui.getLynxContext().getUIBody().getWidth(), ui.getLynxContext().getUIBody().getHeight(),
        ui.getWidth(), ui.getHeight());
  }

  /**
   * Fills the per-property lists from mKeyframesMap and returns false at the first invalid entry,
   * leaving the lists partly filled. The map's iteration order does not matter, because
   * calKfHolder sorts each list by fraction.
   */
  private boolean parseKeyframes() {
    float num;
    misPercentTransform = false;
    for (Object kfKeyName : mKeyframesMap.keySet()) {
      String time = (String) kfKeyName;
      // Keys must be unsigned decimal percentages; "from" or "to" are rejected.
      if (!time.endsWith("%")) {
        return false;
      }
      time = time.substring(0, time.length() - 1);
      if (!checkFloat(time, false)) {
        return false;
      }
      num = Float.parseFloat(time);
      num = num / 100;
      // Under reverse directions each fraction is mirrored, e.g. "25%" becomes 0.75, so the
      // animator runs the keyframes backwards without a reversed play.
      if (isDirectionReverse()) {
        num = 1 - num;
      }
      // Each property value is cast to String, so non-string values in the map will throw here.
      ArrayMap<String, Object> kfItem = ((ReadableMap) mKeyframesMap.get(kfKeyName)).toArrayMap();
      for (Object subKey : kfItem.keySet()) {
        String subItem = (String) kfItem.get(subKey);
        if (subKey.equals("opacity")) {
          if (!checkFloat(subItem, false)) {
            return false;
          }
          calStartEnd(num, LynxAnimationOpa);
          float alpha = Float.parseFloat(subItem);
          // Opacity outside 0..1 fails the whole parse, even though calStartEnd already recorded
          // the fraction.
          if (alpha < 0 || alpha > 1) {
            return false;
          }
          mOpaKfList.add(Keyframe.ofFloat(num, alpha));
        } else if (subKey.equals("transform")) {
          TransformProps transformProps = parseTransformProperty(getUI(), subItem);
          // The flag is set before the null check, so it stays true even when this transform then
          // fails to parse.
          if (subItem != null && subItem.contains("%")) {
            misPercentTransform = true;
          }
          if (transformProps == null) {
            return false;
          }
          // Only the transform functions present in the parsed map add keyframes, so each property
          // list holds frames only where that function appears.
          for (String transform : transformProps.getTransformPropsMap().keySet()) {
            switch (transform) {
              case "translateX":
                calStartEnd(num, LynxAnimationTranX);
                mTranXKfList.add(Keyframe.ofFloat(num, transformProps.getTranslationX()));
                break;
              case "translateY":
                calStartEnd(num, LynxAnimationTranY);
                mTranYKfList.add(Keyframe.ofFloat(num, transformProps.getTranslationY()));
                break;
              case "translateZ":
                // Below API 21 translateZ is dropped without failing the parse.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                  calStartEnd(num, LynxAnimationTranZ);
                  mTranZKfList.add(Keyframe.ofFloat(num, transformProps.getTranslationZ()));
                }
                break;
              case "rotate":
                calStartEnd(num, LynxAnimationRot);
                mRotKfList.add(Keyframe.ofFloat(num, transformProps.getRotation()));
                break;
              case "rotateX":
                calStartEnd(num, LynxAnimationRotX);
                mRotXKfList.add(Keyframe.ofFloat(num, transformProps.getRotationX()));
                break;
              case "rotateY":
                calStartEnd(num, LynxAnimationRotY);
                mRotYKfList.add(Keyframe.ofFloat(num, transformProps.getRotationY()));
                break;
              case "scaleX":
                calStartEnd(num, LynxAnimationScaX);
                mScaXKfList.add(Keyframe.ofFloat(num, transformProps.getScaleX()));
                break;
              case "scaleY":
                calStartEnd(num, LynxAnimationScaY);
                mScaYKfList.add(Keyframe.ofFloat(num, transformProps.getScaleY()));
                break;
              default:
                break;
            }
          }
        } else if (subKey.equals("background-color")) {
          calStartEnd(num, LynxAnimationBColor);
          int color = CSSColor.getColor(subItem);
          // A CSSColor.getColor result of 1 is treated as an unsupported color and fails the
          // parse.
          if (color == 1) {
            LLog.e("Lynx", "Do not support color: " + subItem);
            return false;
          }
          mBColorKfList.add(Keyframe.ofInt(num, color));
        }
      }
    }

    return true;
  }

  /**
   * Builds the holders for animator slot id out of count. Slot 0 targets the view and takes
   * opacity and every transform; the last slot takes background color. Each non-empty list first
   * gets the captured original value added at 0 and 1 when those endpoints are missing, then is
   * sorted. It returns null when the slot has nothing to animate.
   */
  private PropertyValuesHolder[] calKfHolder(int id, int count) {
    ArrayList<PropertyValuesHolder> holderList = new ArrayList();
    PropertyValuesHolder[] holders;
    // The fraction difference is scaled by 100 and truncated, so fractions closer than 0.01
    // compare equal and keep their list order, as Collections.sort is stable.
    Comparator comparator = new Comparator<Keyframe>() {
      @Override
      public int compare(Keyframe arg0, Keyframe arg1) {
        return (int) ((arg0.getFraction() - arg1.getFraction()) * 100);
      }
    };
    // Example: original alpha 1 and a single keyframe "50%": 0.2 give sorted frames (0, 1), (0.5,
    // 0.2), (1, 1).
    if (mOpaKfList.size() != 0 && id == 0) {
      if (!hasStartKeyframe[LynxAnimationOpa]) {
        mOpaKfList.add(Keyframe.ofFloat(0, mOriginalOpa));
      }
      if (!hasEndKeyframe[LynxAnimationOpa]) {
        mOpaKfList.add(Keyframe.ofFloat(1, mOriginalOpa));
      }

      Collections.sort(mOpaKfList, comparator);
      holderList.add(calHolder(mOpaKfList, "Alpha"));
    }

    if (mTranXKfList.size() != 0 && id == 0) {
      if (!hasStartKeyframe[LynxAnimationTranX]) {
        mTranXKfList.add(Keyframe.ofFloat(0, mOriginalTranX));
      }
      if (!hasEndKeyframe[LynxAnimationTranX]) {
        mTranXKfList.add(Keyframe.ofFloat(1, mOriginalTranX));
      }

      Collections.sort(mTranXKfList, comparator);
      holderList.add(calHolder(mTranXKfList, "TranslationX"));
    }

    if (mTranYKfList.size() != 0 && id == 0) {
      if (!hasStartKeyframe[LynxAnimationTranY]) {
        mTranYKfList.add(Keyframe.ofFloat(0, mOriginalTranY));
      }
      if (!hasEndKeyframe[LynxAnimationTranY]) {
        mTranYKfList.add(Keyframe.ofFloat(1, mOriginalTranY));
      }

      Collections.sort(mTranYKfList, comparator);
      holderList.add(calHolder(mTranYKfList, "TranslationY"));
    }

    if (mTranZKfList.size() != 0 && id == 0) {
      if (!hasStartKeyframe[LynxAnimationTranZ]) {
        mTranZKfList.add(Keyframe.ofFloat(0, mOriginalTranZ));
      }
      if (!hasEndKeyframe[LynxAnimationTranZ]) {
        mTranZKfList.add(Keyframe.ofFloat(1, mOriginalTranZ));
      }

      Collections.sort(mTranZKfList, comparator);
      holderList.add(calHolder(mTranZKfList, "TranslationZ"));
    }

    if (mRotKfList.size() != 0 && id == 0) {
      if (!hasStartKeyframe[LynxAnimationRot]) {
        mRotKfList.add(Keyframe.ofFloat(0, mOriginalRot));
      }
      if (!hasEndKeyframe[LynxAnimationRot]) {
        mRotKfList.add(Keyframe.ofFloat(1, mOriginalRot));
      }

      Collections.sort(mRotKfList, comparator);
      holderList.add(calHolder(mRotKfList, "Rotation"));
    }

    if (mRotXKfList.size() != 0 && id == 0) {
      if (!hasStartKeyframe[LynxAnimationRotX]) {
        mRotXKfList.add(Keyframe.ofFloat(0, mOriginalRotX));
      }
      if (!hasEndKeyframe[LynxAnimationRotX]) {
        mRotXKfList.add(Keyframe.ofFloat(1, mOriginalRotX));
      }

      Collections.sort(mRotXKfList, comparator);
      holderList.add(calHolder(mRotXKfList, "RotationX"));
    }

    if (mRotYKfList.size() != 0 && id == 0) {
      if (!hasStartKeyframe[LynxAnimationRotY]) {
        mRotYKfList.add(Keyframe.ofFloat(0, mOriginalRotY));
      }
      if (!hasEndKeyframe[LynxAnimationRotY]) {
        mRotYKfList.add(Keyframe.ofFloat(1, mOriginalRotY));
      }

      Collections.sort(mRotYKfList, comparator);
      holderList.add(calHolder(mRotYKfList, "RotationY"));
    }

    if (mScaXKfList.size() != 0 && id == 0) {
      if (!hasStartKeyframe[LynxAnimationScaX]) {
        mScaXKfList.add(Keyframe.ofFloat(0, mOriginalScaX));
      }
      if (!hasEndKeyframe[LynxAnimationScaX]) {
        mScaXKfList.add(Keyframe.ofFloat(1, mOriginalScaX));
      }

      Collections.sort(mScaXKfList, comparator);
      holderList.add(calHolder(mScaXKfList, "ScaleX"));
    }

    if (mScaYKfList.size() != 0 && id == 0) {
      if (!hasStartKeyframe[LynxAnimationScaY]) {
        mScaYKfList.add(Keyframe.ofFloat(0, mOriginalScaY));
      }
      if (!hasEndKeyframe[LynxAnimationScaY]) {
        mScaYKfList.add(Keyframe.ofFloat(1, mOriginalScaY));
      }

      Collections.sort(mScaYKfList, comparator);
      holderList.add(calHolder(mScaYKfList, "ScaleY"));
    }

    // With a drawable there are two slots and color goes to slot 1; without one, slot 0 is also
    // the last, so the view animator carries the color.
    if (mBColorKfList.size() != 0 && id + 1 == count) {
      if (!hasStartKeyframe[LynxAnimationBColor]) {
        mBColorKfList.add(Keyframe.ofInt(0, mOriginalBColor));
      }
      if (!hasEndKeyframe[LynxAnimationBColor]) {
        mBColorKfList.add(Keyframe.ofInt(1, mOriginalBColor));
      }

      Collections.sort(mBColorKfList, comparator);
      PropertyValuesHolder holder;
      // On the view the property is set through setBackgroundColor, and on the BackgroundDrawable
      // through setColor.
      if (id == 0) {
        holder = calHolder(mBColorKfList, "BackgroundColor");
      } else {
        holder = calHolder(mBColorKfList, "Color");
      }
      // ArgbEvaluator interpolates each color channel separately; plain int interpolation would
      // blend the packed ARGB value as one number.
      holder.setEvaluator(new ArgbEvaluator());
      holderList.add(holder);
    }

    if (holderList.size() != 0) {
      holders = holderList.toArray(new PropertyValuesHolder[holderList.size()]);
      return holders;
    }
    return null;
  }

  /**
   * Reports animation events for the current run. It holds the manager weakly, so a pending
   * animator does not keep it alive, and each callback gives up once the manager is collected.
   */
  private static class KeyframeAnimationListener extends AnimatorListenerAdapter {
    WeakReference<KeyframeManager> mManagerRef;
    /**
     * One static, unchanging parameter map is shared by every event this class sends.
     */
    private static Map<String, Object> sEventParams = new HashMap<>();
    static {
      sEventParams.put("animation_type", "keyframe-animation");
    }

    /**
     * Sends nothing when the UI is gone or has no handler registered for eventName.
     */
    private static void sendAnimationEvent(LynxUI ui, final String eventName) {
      if (ui == null) {
        return;
      }
      if (ui.getEvents() != null && ui.getEvents().containsKey(eventName)) {
        ui.getLynxContext().getEventEmitter().sendCustomEvent(
            new LynxCustomEvent(ui.getSign(), eventName, sEventParams));
      }
    }

    public KeyframeAnimationListener(KeyframeManager manager) {
      mManagerRef = new WeakReference<>(manager);
    }

    public void onAnimationStart(Animator animation) {
      super.onAnimationStart(animation);
      KeyframeManager manager = mManagerRef.get();
      if (manager == null) {
        return;
      }
      sendAnimationEvent(manager.getUI(), EVENT_START);
    }

    /**
     * Fires once per repeat, i.e. iteration count minus one times.
     */
    public void onAnimationRepeat(Animator animation) {
      super.onAnimationRepeat(animation);
      KeyframeManager manager = mManagerRef.get();
      if (manager == null) {
        return;
      }
      sendAnimationEvent(manager.getUI(), EVENT_ITERATION);
    }

    /**
     * Runs for both end() and cancel(), since the Animator framework calls onAnimationEnd after
     * onAnimationCancel.
     */
    public void onAnimationEnd(Animator animation) {
      super.onAnimationEnd(animation);
      KeyframeManager manager = mManagerRef.get();
      if (manager == null) {
        return;
      }
      LynxUI ui = manager.getUI();
      sendAnimationEvent(ui, EVENT_END);

      // Without forward fill, the view returns to its pre-animation values when the animation
      // ends. A second animator still running (the background drawable's) is ended first, so its
      // last frame does not land after the restore.
      if (!manager.isFillModeForwards()) {
        if (manager.mAnimators != null) {
          for (ObjectAnimator other : manager.mAnimators) {
            if (other.isRunning()) {
              other.end();
            }
          }
        }
        manager.setOrigin();
      }
      // The name reported to the bridge and the UI is taken from mInfo when this callback runs.
      LynxAnimationBridge.onAnimationEnd(manager.mInfo.getName());
      if (ui != null) {
        ui.onAnimationEnd(manager.mInfo.getName());
      }
      // Clearing this makes hasAnimationRunning return false and leaves endAllAnimators and
      // cancelAllAnimators nothing to act on.
      manager.mAnimators = null;
    }
  }

  /**
   * Cancels its animator as soon as it starts; applyAnimation attaches it only to the
   * backwards-fill clone.
   */
  private static class StartListener extends AnimatorListenerAdapter {
    public void onAnimationStart(Animator animation) {
      super.onAnimationStart(animation);
      animation.cancel();
    }
  }

  // Life cycle
  public void onAttach() {
    // Register the animation listener again when attached to the view tree.
    if (mAnimators != null && mAnimators.length > 0) {
      // Only the first animator gets the listener, as in applyAnimation, so each event is sent
      // once per run.
      mAnimators[0].addListener(new KeyframeAnimationListener(this));
    }
  }

  /**
   * Removes every listener, including the event listener, so no events are sent while detached;
   * onAttach puts the event listener back.
   */
  public void onDetach() {
    if (mAnimators != null) {
      for (ObjectAnimator animator : mAnimators) {
        animator.removeAllListeners();
      }
    }
  }

  public void applyAnimation() {
    applyAnimation(false);
  }

  /**
   * Rebuilds only when the settings differ from mLastInfo or, with isForced, when animators
   * already exist. A play-state-only change is applied in place. Otherwise it ends the old run,
   * captures the view's values, parses the keyframes and starts up to two animators.
   */
  public void applyAnimation(boolean isForced) {
    View view = getView();
    LynxUI ui = getUI();
    if (view == null || ui == null || mInfo == null) {
      return;
    }

    // Whether the animation status and properties changed.
    if (!isNewAnimation(mInfo, mLastInfo) && !(mAnimators != null && isForced)) {
      return;
    }

    // Reset keyframe info.
    mKeyframesMap = ui.getKeyframes(mInfo.getName());

    // Pause and resume act on the existing animators and need no rebuild; the new play state is
    // recorded, so switching back is seen as a change.
    if (isOnlyChangePlayState()) {
      mLastInfo = new AnimationInfo(mInfo);
      return;
    }

    // A paused animation with no animators is not started, and mLastInfo stays as it was, so a
    // later switch to running is still seen as new.
    if (mKeyframesMap == null || mInfo.getDuration() == 0
        || mInfo.getPlayState() == LynxAnimationPlayStatePaused) {
      return;
    }

    // End or cancel the previous animation.
    endPreAnimation();
    // The keyframe lists are recreated only after endPreAnimation has read the old ones.
    initAnimation();

    // Runs after endPreAnimation, so the captured originals include whatever values it left on the
    // view.
    getOrigin();
    // Recorded before parsing, so a failed parse is not retried by later unforced calls with the
    // same settings.
    mLastInfo = new AnimationInfo(mInfo);

    // The set animation properties is invalid.
    if (!parseKeyframes()) {
      LLog.e("Lynx", "Keyframes input error.");
      return;
    }

    BackgroundDrawable bd = getBackgroundDrawable();
    // A second animator is needed only for the drawable's color; without a drawable, color is
    // animated on the view by slot 0.
    int animatorCount = bd != null ? 2 : 1;
    ObjectAnimator[] animators = new ObjectAnimator[animatorCount];
    int animatorStartedCount = 0;
    for (int id = 0; id < animatorCount; id++) {
      PropertyValuesHolder[] holder = calKfHolder(id, animatorCount);
      if (holder == null) {
        continue;
      }
      // Slot 1 always targets the drawable, because animatorCount is 2 only when bd is non-null.
      ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(id == 1 ? bd : view, holder);
      animators[id] = animator;
      animator.setDuration(mInfo.getDuration());
      // The repeat count is already one less than the CSS iteration count; the alternate
      // directions replay backwards on each repeat.
      animator.setRepeatCount(mInfo.getIterationCount());
      if (isDirectionAlternate()) {
        animator.setRepeatMode(ValueAnimator.REVERSE);
      } else {
        animator.setRepeatMode(ValueAnimator.RESTART);
      }
      animator.setInterpolator(InterpolatorFactory.getInterpolator(mInfo));

      // With a delay and backwards fill, a clone without start delay is started and then cancelled
      // by StartListener inside its start callback. The clone is made before the event listener is
      // attached, and Animator.clone copies only the listeners present at that moment, so the
      // clone sends no animation events.
      if (mInfo.getDelay() != 0 && isFillModeBackwards()) {
        ObjectAnimator animator_pre = animator.clone();
        animator_pre.setDuration(10000000);
        animator_pre.addListener(new StartListener());
        animator_pre.start();
      }
      // Only the first animator actually started gets the event listener; if slot 0 had nothing,
      // the drawable's animator gets it.
      if (animatorStartedCount == 0) {
        animator.addListener(new KeyframeAnimationListener(this));
      }
      animatorStartedCount++;
      animator.setStartDelay(mInfo.getDelay());
      animator.start();
    }

    // Ends whatever the previous build left in mAnimators. The new animators are only in the local
    // array here, so they keep running.
    endAllAnimators();

    if (animatorStartedCount == 0) {
      mAnimators = null;
      return;
    }

    // When slot 0 was empty, e.g. only background-color keyframes with a drawable present, the
    // array [null, drawableAnimator] is compacted to one element.
    if (animatorStartedCount == animators.length) {
      mAnimators = animators;
    } else {
      mAnimators = new ObjectAnimator[animatorStartedCount];
      int i = 0;
      for (ObjectAnimator animator : animators) {
        if (animator != null) {
          mAnimators[i] = animator;
          i++;
        }
      }
    }
  }

  /**
   * end() jumps each animator to its final value before the references are dropped.
   */
  private void endAllAnimators() {
    if (mAnimators != null) {
      for (ObjectAnimator animator : mAnimators) {
        animator.end();
      }
      mAnimators = null;
    }
  }

  /**
   * cancel() stops each animator where it is, leaving the properties at their current values.
   */
  private void cancelAllAnimators() {
    if (mAnimators != null) {
      for (ObjectAnimator animator : mAnimators) {
        animator.cancel();
      }
      mAnimators = null;
    }
  }

  /**
   * ValueAnimator.isRunning is false while waiting out a start delay, so a delayed animation
   * reports false until it begins.
   */
  public boolean hasAnimationRunning() {
    if (mAnimators == null) {
      return false;
    }
    for (ObjectAnimator animator : mAnimators) {
      if (animator.isRunning()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Used when a new animation replaces a live one. If the settings changed, it sets the view to
   * the old run's final frame under forward fill, or back to the old originals otherwise, and then
   * ends the old animators. If the settings are unchanged but the name matches, as in a forced
   * rebuild, it only cancels them.
   */
  private void endPreAnimation() {
    if (mAnimators != null && mLastInfo != null && mInfo != null
        && isNewAnimation(mInfo, mLastInfo)) {
      View view = getView();
      if (view == null) {
        return;
      }

      // The fill mode checked is the incoming one from mInfo, while the direction and count below
      // come from mLastInfo.
      if (isFillModeForwards()) {
        // These direction and count cases take the first sorted keyframe (fraction 0) of each
        // list; the others take the last one (fraction 1). Only properties that had keyframes are
        // touched.
        if(mLastInfo.getDirection() ==  LynxAnimationDirectionReverse
            || (mLastInfo.getDirection() ==  LynxAnimationDirectionAlternateReverse && mLastInfo.getCount()%2 !=0)
            || (mLastInfo.getDirection() ==  LynxAnimationDirectionAlternate && mLastInfo.getCount()%2 ==0)){
             if(mOpaKfList.size() > 0){
               view.setAlpha((Float) mOpaKfList.get(0).getValue());
             }
             if(mTranXKfList.size() > 0){
              view.setTranslationX((Float) mTranXKfList.get(0).getValue());
             }
             if(mTranYKfList.size() > 0){
              view.setTranslationY((Float) mTranYKfList.get(0).getValue());
             }
             if(mTranZKfList.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
              view.setTranslationZ((Float) mTranZKfList.get(0).getValue());
             }
             if(mRotKfList.size() > 0){
              view.setRotation((Float) mRotKfList.get(0).getValue());
             }
             if(mRotXKfList.size() > 0){
              view.setRotationX((Float) mRotXKfList.get(0).getValue());
             }
             if(mRotYKfList.size() > 0){
              view.setRotationY((Float) mRotYKfList.get(0).getValue());
             }
             if(mScaXKfList.size() > 0){
              view.setScaleX((Float) mScaXKfList.get(0).getValue());
             }
             if(mScaYKfList.size() > 0){
               view.setScaleY((Float) mScaYKfList.get(0).getValue());
             }
             if(mBColorKfList.size()  > 0){
               view.setBackgroundColor((Integer) mBColorKfList.get(0).getValue());
             }
        }else{
          if(mOpaKfList.size() > 0){
            view.setAlpha((Float) mOpaKfList.get(mOpaKfList.size()-1).getValue());
          }
          if(mTranXKfList.size() > 0){
            view.setTranslationX((Float) mTranXKfList.get(mTranXKfList.size()-1).getValue());
          }
          if(mTranYKfList.size() > 0){
            view.setTranslationY((Float) mTranYKfList.get(mTranYKfList.size()-1).getValue());
          }
          if(mTranZKfList.size() > 0  && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            view.setTranslationZ((Float) mTranZKfList.get(mTranZKfList.size()-1).getValue());
          }
          if(mRotKfList.size() > 0){
            view.setRotation((Float) mRotKfList.get(mRotKfList.size()-1).getValue());
          }
          if(mRotXKfList.size() > 0){
            view.setRotationX((Float) mRotXKfList.get(mRotXKfList.size()-1).getValue());
          }
          if(mRotYKfList.size() > 0){
            view.setRotationY((Float) mRotYKfList.get(mRotYKfList.size()-1).getValue());
          }
          if(mScaXKfList.size() > 0){
            view.setScaleX((Float) mScaXKfList.get(mScaXKfList.size()-1).getValue());
          }
          if(mScaYKfList.size() > 0){
            view.setScaleY((Float) mScaYKfList.get(mScaYKfList.size()-1).getValue());
          }
          if(mBColorKfList.size()  > 0){
            view.setBackgroundColor((Integer) mBColorKfList.get(mBColorKfList.size()-1).getValue());
          }
        }
      } else {
        // These are the originals captured for the previous build, since getOrigin runs only after
        // this method.
        view.setAlpha(mOriginalOpa);
        view.setTranslationX(mOriginalTranX);
        view.setTranslationY(mOriginalTranY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          view.setTranslationZ(mOriginalTranZ);
        }
        view.setRotation(mOriginalRot);
        view.setRotationX(mOriginalRotX);
        view.setRotationY(mOriginalRotY);
        view.setScaleX(mOriginalScaX);
        view.setScaleY(mOriginalScaY);
        view.setBackgroundColor(mOriginalBColor);
      }
      // If the first animator still holds its event listener, ending it runs onAnimationEnd, which
      // sends animationend for the replaced run and may restore the originals.
      endAllAnimators();
      return;
    }

    // Same name and unchanged settings: the animators are cancelled rather than ended, so the view
    // keeps its current values for the rebuild.
    if (mAnimators != null && mLastInfo != null && mInfo != null
        && mInfo.getName().equals(mLastInfo.getName())) {
      cancelAllAnimators();
    }
  }

  /**
   * Returns null when the UI is gone or has no BackgroundManager; applyAnimation then builds only
   * the view animator.
   */
  private BackgroundDrawable getBackgroundDrawable() {
    LynxUI ui = getUI();
    if (ui == null) {
      return null;
    }
    BackgroundManager bgManager = ui.getBackgroundManager();
    if (bgManager != null) {
      return bgManager.getDrawable();
    }
    return null;
  }

  /**
   * Forwards to the UI and does nothing if it has been collected.
   */
  public void onAnimationEnd(String animationName) {
    LynxUI ui = getUI();
    if (ui != null) {
      ui.onAnimationEnd(animationName);
    }
  }

  /**
   * Callback type that receives only the ended animation's name.
   */
  public interface LynxAnimationListener { void onAnimationEnd(String animationName); }
}
