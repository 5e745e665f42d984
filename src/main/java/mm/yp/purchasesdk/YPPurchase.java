/*
 * Singleton entry point for purchase requests: the constructor starts a looper thread, builds a
 * response handler on it and hands that handler to a named task queue. getPayInfo and order both
 * validate their arguments, pass the context and pay code to c, call c_2.a(context) and, if it
 * returns nonzero, report that code at once; otherwise they queue a request built from the
 * listener and response handler. getPayInfo returns the queue's PayInfo directly, while order only
 * enqueues. setAppInfo validates and stores trimmed app credentials separately.
 */
package mm.yp.purchasesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.chinaMobile.MobileAgent;

import mm.yp.purchasesdk.e.c;
import mm.yp.purchasesdk.e.d;
import mm.yp.purchasesdk.sms.SMSReceiver;

public class YPPurchase
{
  public static final String TAG = YPPurchase.class.getSimpleName();
  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static YPPurchase instance = null;
  Handler responseHandler;
  private HandlerThread responseThread;
  private SMSReceiver smsReceiver = null;
  private d_2 taskQueue;

  private YPPurchase()
  {
    this.taskQueue = new d_2("purchase-task");
    this.responseThread = new HandlerThread("Response-thread");

    // The thread must be started first, since HandlerThread.getLooper returns null for a thread
    // that is not alive.
    this.responseThread.start();
    this.responseHandler = new g(this, this.responseThread.getLooper());

    this.taskQueue.a(this.responseHandler);

    d.d();
  }

  public static String getDescription(int code)
  {
    return PurchaseCode.getDescription(code);
  }

  public static YPPurchase getInstance()
  {
    if (instance == null)
    {
      instance = new YPPurchase();
    }
    return instance;
  }

  public static String getReason(int code)
  {
    return PurchaseCode.getReason(code);
  }

  public PayInfo getPayInfo(Context context, String payCode, OnSMSPurchaseListener listener)
    throws Exception
  {
    PayInfo payInfo = null;
      d.b(TAG, "enter order ");
      // Checks run in order and only the first failure is thrown: a null context with a null
      // listener reports the context message.
      if ((context == null) || (!(context instanceof Activity)))
      {
          throw new Exception("Context Object is null or Context Object is not instance of Activity");
      }
      else if (listener == null)
      {
          throw new Exception("OnPurchaseListener Object is null");
      }
      else if ((payCode == null) || (payCode.trim().length() == 0))
      {
          throw new Exception("Paycode is null");
      }

    d.b(TAG, "enter order 1");
    c.setContext(context);
    c.b(payCode);
    b_2 request = new b_2(listener, null, this.responseHandler);
    if (this.smsReceiver == null)
    {
      this.smsReceiver = new SMSReceiver();
    }
    int checkResult = c_2.a(context);
    if (checkResult != 0)
    {
      // On a nonzero result the listener gets that code and the method returns null.
      listener.onBillingFinish(checkResult, null);
    }
    else
    {
        payInfo = taskQueue.a(request);
    }
    return payInfo;

  }

  public void order(Context context, String payCode, OnSMSPurchaseListener listener, String extraInfo, String userData)
  {
    try
    {
      d.b(TAG, "enter order ");
      if ((context == null) || (!(context instanceof Activity)))
      {
        throw new Exception("Context Object is null or Context Object is not instance of Activity");
      }
      else if (listener == null)
      {
        throw new Exception("OnPurchaseListener Object is null");
      }
      else if ((payCode == null) || (payCode.trim().length() == 0))
      {
        throw new Exception("Paycode is null");
      }
      else if ((userData != null) && (userData.trim().length() > 16))
      {
        throw new Exception("UserData Error! UserData's length must be greater than 16." + "You have input " + userData.length() + " bytes");
      }

      // Nulls are replaced with "" so c never receives null for these values.
      if (userData == null)
        c.e("");
      else
        c.e(userData);

      if (extraInfo == null)
        c.d("");
      else
        c.d(extraInfo);

      d.b(TAG, "enter order 1");
      c.setContext(context);
      c.b(payCode);
      c.a(1);
      c.h = 2;
      b_2 request = new b_2(listener, null, this.responseHandler);
      if (this.smsReceiver == null)
      {
        this.smsReceiver = new SMSReceiver();
      }
      int checkResult = c_2.a(context);
      if (checkResult != 0)
      {
        // Unlike getPayInfo, the early result goes through the request rather than straight to the
        // listener.
        request.onBillingFinish(checkResult, null);
      }
      else
      {
          // Runs only on the queued path and receives extraInfo as given, null included.
          MobileAgent.init(context, payCode, extraInfo);
          taskQueue.a_5(request);
      }
    }
    catch (Throwable t)
    {
      // Validation exceptions leave the method unchanged even though it declares no checked
      // exceptions.
      throw rethrow(t);
    }
  }

  public void setAppInfo(String appId, String appKey)
          throws Exception {
      // Values that are only whitespace count as empty and are rejected.
      if ((appId != null) && (appKey != null) && (appId.trim().length() != 0) && (appKey.trim().length() != 0)) {
          d.d();
          c.a(appId.trim(), appKey.trim());
      } else {
          throw new Exception("invalid app parameter, pls check it");
      }
  }

  // Rethrows any throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // After erasure the cast checks nothing, and the RuntimeException return type lets callers
    // write throw rethrow(t) so the compiler treats the path as ending.
    throw (T) thrown;
  }
}
