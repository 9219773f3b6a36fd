package com.v1.ralnevan.android.us.screens;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

import com.v1.ralnevan.android.us.AnalyticsHelper;
import com.v1.ralnevan.android.us.widgets.ViewRect;
import com.v1.ralnevan.android.utils.MLog;
import com.v1.ngmoco.gamejs.ui.widgets.UILayout;
import com.v1.ngmoco.gamejs.ui.widgets.UIMatrixAnimation;

import java.util.ArrayList;

// manages pushing and popping of viewControllers to a main container view

public class GSNavController extends ViewController {
  public interface OnAnimationComplete {
    void onComplete();
  }
  public interface OnTransitionComplete {
    void onComplete();
  }
  
  private static String TAG = "GSNavController";
  
  /**
   * Stack of controllers: index 0 is the bottom, the last entry is the top and the one on screen.
   */
  private ArrayList<NavigableViewController> mNavStack; 
  
  // Child views should always have parent controllers, in this case the
  // view controllers exist exclusively within a host
  private Host mHost;
  public Host getHost() { return mHost; }
  
  public GSNavController(Activity activity, Host host) {
    super(activity);
    mNavStack = new ArrayList<NavigableViewController>();
    mHost = host;
  }
  
  /**
   * Pushes destVC and slides it in from the right. Events go out in this order: WILL_HIDE to the
   * old top, WILL_PUSH to destVC, then DID_HIDE and DID_PUSH once the incoming animation ends.
   * destVC must not be null, because equals is called on it.
   */
  public void pushViewController (final NavigableViewController destVC) {
    NavigableViewController currentVC = null;
    if (this.mNavStack.size() > 0) {
      try {
        currentVC = this.getTopViewController();
      } catch (IndexOutOfBoundsException e) {
        e.printStackTrace();
      }
      
    }
    //if the current view controller is the view controller we want to push, no sense in pushing to the same thing.
    if (destVC.equals(currentVC)) {
      // Only the current top is skipped this way. A controller further down the stack can still be
      // pushed again.
      MLog.v(TAG, "Already on this controller");  
      return; 
    }
    if (currentVC == null) {
      MLog.v(TAG, "current VC is null");
    } else {
      MLog.v(TAG, "current VC is" + currentVC.getClass().getName());
    }
    //add the new view controller to our nav stack
    mNavStack.add(destVC);
    
    //send will hide to previous vc (we are hiding it)
    if (currentVC != null) {
      // WILL_HIDE is sent after destVC is already on the stack, so getTopViewController returns
      // destVC from this point on.
      currentVC.performEventCallback(new NavEvent(NavEvent.NavEventTypes.WILL_HIDE, mHost, this));
    } 
    //send push event
    destVC.performEventCallback(new NavEvent(NavEvent.NavEventTypes.WILL_PUSH, mHost, this));
    
    // build details for transition to new view controller
    final NavigableViewController fCurrentVC = currentVC;
    final GSNavController controller = this;
    OnTransitionComplete onTransitionComplete = new OnTransitionComplete() {
      public void onComplete() {
        if (fCurrentVC != null) {
          fCurrentVC.performEventCallback(new NavEvent(NavEvent.NavEventTypes.DID_HIDE, mHost, controller));
        }
        destVC.performEventCallback(new NavEvent(NavEvent.NavEventTypes.DID_PUSH, mHost, controller));
      }
    };
    
    // the completion callback sends DID_HIDE and DID_PUSH once the transition ends
    this.transitionNVCs(currentVC, destVC, false, onTransitionComplete);    
  }
  
  /**
   * With two or more entries, the target is the entry directly below the top, so exactly one
   * controller is popped.
   */
  public void popViewController() {    
    NavigableViewController target = null;
    if (mNavStack.size() > 1) {
      try {
        target = this.viewControllerAtIndex(mNavStack.size() - 2);
      } catch (IndexOutOfBoundsException e) {
        e.printStackTrace();
      }
    }
    if (target != null) {
      MLog.v(TAG, "target VC is " + target.getClass().getName());
    }
    this.popToViewController(target);
  }

  public void back() {
    this.popViewController();
  }
  
  /**
   * Removes entries from the top until target is the top. It returns them in removal order, top
   * first. It returns null, with no events or animation, when target is already on top. Target is
   * compared by identity here, while pushViewController uses equals.
   */
  private ArrayList<NavigableViewController> popToViewController(NavigableViewController target) {
    ArrayList<NavigableViewController> removedViewControllers = new ArrayList<NavigableViewController> ();
    // no need to transition if we are at the same view controller
    if (this.mNavStack.size() > 0) {
      if (this.mNavStack.get(mNavStack.size()-1) == target) {
        MLog.v(TAG, "pop to current view");
        return null;
      }
    }
    
    NavigableViewController currentVC = null;
    NavigableViewController topVC = null;
    if (this.mNavStack.size() > 0) {
      currentVC = this.mNavStack.get(this.mNavStack.size() - 1);
    }
    
    while (true) {
      try{
        topVC = this.mNavStack.get(this.mNavStack.size() - 1);
      } catch (IndexOutOfBoundsException f) {
        topVC = null;
      }
      
      // An empty stack makes get throw; that is turned into null above and ends the loop.
      if (topVC == null) {
        break;
      }
           
      MLog.v(TAG, "removing view " + topVC.getClass().getName());
      this.mNavStack.remove(this.mNavStack.size() - 1);
      removedViewControllers.add(topVC);
      if (this.mNavStack.isEmpty() || this.getTopViewController() == target) {
        break;
      }
      // Not reached after a break, so topVC keeps the last controller removed.
      topVC = null;
    }
    
    if (currentVC != null) {
      currentVC.performEventCallback(new NavEvent(NavEvent.NavEventTypes.WILL_POP, mHost, this));
    }
    
    //HACK: send the reshow event to the new top vc at the same time the pop event is sent to the old top vc
    final NavigableViewController destVC = this.mNavStack.isEmpty() ? null : this.getTopViewController();
    // Sent together with WILL_POP, before the animation starts, rather than after it.
    if (destVC != null) {
      destVC.performEventCallback(new NavEvent(NavEvent.NavEventTypes.WILL_RESHOW, mHost, this));
    }
    
    // For a one-level pop this is the same controller that got WILL_POP. Popping [A, B, C] to A
    // sends WILL_POP to C and DID_POP to B.
    final NavigableViewController fTopVC = topVC;
    final GSNavController controller = this;
    
    // Transition new view controller into place
    this.transitionNVCs(currentVC, destVC, true, new OnTransitionComplete(){
      @Override
      public void onComplete() {
        if (destVC != null) {
          destVC.performEventCallback(new NavEvent(NavEvent.NavEventTypes.DID_RESHOW, mHost, controller));
        }
        if (fTopVC != null) {
          fTopVC.performEventCallback(new NavEvent(NavEvent.NavEventTypes.DID_POP, mHost, controller));
        }
      }
    });
    // popViewController ignores this list.
    return removedViewControllers;
  } 
  
  // Moves a newly pushed view controller onto screen, and after animation has
  // completed, removes outgoing view (if it exists), and calls 
  // OnTransitionComplete method which will in turn send the DID_*
  // events to fromVC and toVC.  
  private void transitionNVCs(
      final NavigableViewController fromNVC, 
      final NavigableViewController toNVC,
      boolean backwardTransition,
      final OnTransitionComplete onComplete
      ) 
  {
    // Get rects for animating layers
    int w = this.view().getWidth();
    int h = this.view().getHeight();
    // Forward: the incoming view starts one width to the right and the outgoing view ends one
    // width to the left. Backward mirrors this. With w = 480, a push moves the new view from x =
    // 480 to 0 and the old one from 0 to -480.
    ViewRect toRectStart = new ViewRect(backwardTransition? -w : w, 0, w, h);
    ViewRect toRectEnd = new ViewRect(0, 0, w, h);
    
    ViewRect fromRectStart = new ViewRect(0, 0, w, h);
    ViewRect fromRectEnd = new ViewRect(backwardTransition? w : -w, 0, w, h);
   
    // Prepare view after instantiation, before animation
    // Add View
    if (toNVC != null) {
      toNVC.view().setFrame_2(toRectStart.left, toRectStart.top, toRectStart.width, toRectEnd.height); // setting hiearchy
                               // manually because we are using frameless stuff
      if (this.view().indexOfChild(toNVC.view()) == -1) {
        // A reshown controller on pop is still attached, so it is not added a second time.
        this.view().addView(toNVC.view());
      }    
    }
    
    // Animate View Controller onto Screen
    
    // Animate is View that is leaving out of view
    if (fromNVC != null) {
      final OnAnimationComplete fromOnAnimationComplete = new OnAnimationComplete() {
        public void onComplete() {
          // Perform Nothing in a currently empty onAnimate complete because any cleanup should happen asynchronously
          // at the end of the NEXT transition (when the element is fully out of view).  
          // This prevents elements that are not animated by the matrix from popping back into view.
        }
      };       
      
      this.performMatrixAnimation(fromNVC.view(), fromRectStart, fromRectEnd, fromOnAnimationComplete);
    }
    
    // Animate in
    if (toNVC != null) {
      final GSNavController controller = this;
      
      OnAnimationComplete toOnAnimationComplete = new OnAnimationComplete() {
        @Override
        public void onComplete() {
          // Remove Animated Out Element (if it exists)
          if (fromNVC != null) {
            // The only place onComplete runs. With no incoming controller, the DID_* events are
            // never sent.
            controller.view().removeView(fromNVC.view());  
          }
          // Send DID_* events to fromVC and toVC
          onComplete.onComplete();
        }
      };
            
      performMatrixAnimation(toNVC.view(), toRectStart, toRectEnd, toOnAnimationComplete);
    }
      
    // Reported when the transition starts, not when it finishes.
    AnalyticsHelper.reportNavEvent(fromNVC, toNVC, "");
  }
  
  /**
   * The frame is set to newRect at once, and a translation from the old position back to identity
   * is animated over it. Example: old x = 0, new x = -480 gives translateX = 480, so the view is
   * first drawn where it was and then slides left.
   */
  private void performMatrixAnimation(final UILayout v, ViewRect oldRect, ViewRect newRect, final OnAnimationComplete onComplete) {
    Float[] oldFrame = oldRect.getRectWithFloatArray();
    Float[] newFrame = newRect.getRectWithFloatArray();
    ViewGroup vp = (ViewGroup) v.getParent();
    // A view without a parent is moved without animation, and onComplete is never called for it.
    if (vp != null) {
      //BEGIN MATRIX IMPLEMENTATION
      Matrix startMatrix = new Matrix();
      // identity matrix
      startMatrix.postScale(1f, 1f);
      // translate matrix to the start frame
      float translateX = oldFrame[0] - newFrame[0];
      float translateY = oldFrame[1] - newFrame[1];
      startMatrix.postTranslate(translateX, translateY);
      
      // apply matrix animation
      UIMatrixAnimation animation = new UIMatrixAnimation(1f,
                                                          1f,
                                                          startMatrix,
                                                          new Matrix());
      animation.setDuration(600);
      animation.setInterpolator(new AccelerateDecelerateInterpolator());
      animation.setZAdjustment(Animation.ZORDER_TOP);
      // Keeps the final identity matrix after the animation, so the view stays at its new frame.
      animation.setFillAfter(true);
      animation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
          if (onComplete != null) {
            onComplete.onComplete();
          }
        }
  
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationStart(Animation animation) {
        }
      });
      
      vp.invalidate();
      v.startAnimation(animation);
    }
    
    //we still need to update the AutoLayout heirachy
    v.setFrame_2(newRect.left,
                newRect.top,
                newRect.width,
                newRect.height
                );
    
  }
  
  public NavigableViewController getBottomViewController() throws IndexOutOfBoundsException {
    return this.mNavStack.get(0);
  }
  
  /**
   * Throws IndexOutOfBoundsException when the stack is empty.
   */
  public NavigableViewController getTopViewController() throws IndexOutOfBoundsException {
    return this.mNavStack.get(mNavStack.size()-1);
  }
  
  public NavigableViewController viewControllerAtIndex(int index) throws IndexOutOfBoundsException {
    return this.mNavStack.get(index);
  }
  
  public int length() {
    return this.mNavStack.size();
  }
  
}
