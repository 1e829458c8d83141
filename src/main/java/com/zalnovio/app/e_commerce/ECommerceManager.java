/*
 * Queues messages and delivers them, in the order they were queued, to receivers registered under
 * string keys. sendMessage adds a non-blank message as a pending action and then runs the queue.
 * runActions walks a snapshot of the queue and routes each action to the receiver named by the
 * message's key_name query parameter, or else to the "default" receiver. An action leaves the
 * queue only once a receiver accepts it, so refresh can retry whatever is still pending.
 */
package com.zalnovio.app.e_commerce;

import android.net.Uri;

import com.zalnovio.app.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ECommerceManager {

	public static final String COMMERCE_SCHEME = "cimp";
	public static final String COMMERCE_PARAMS = "params";
	public static final String COMMERCE_RESULT_KEY = "result";
	public static final String COMMERCE_KEY_NAME = "key_name";
	public static final String COMMERCE_SHOULD_CLOSE = "shouldclose";
	public static final String DEFAULT_RESPONDER = "default";

	private static final String TAG = "ECommerceManager";
	
	private static ECommerceManager sInstance;
	
	private Map<String, ECommerceImplementer> mImplementers = new ConcurrentHashMap<String, ECommerceImplementer>();
	
	private List<ImplementerAction> mActions = new ArrayList<ECommerceManager.ImplementerAction>();
	
	private ECommerceManager() {
		
	}
	
	public static ECommerceManager getInstance() {
		if (sInstance == null) {
			sInstance = new ECommerceManager();
		}
		return sInstance;
	}
	
	/**
	 * A null key is ignored. A null implementer removes the key, and any other value replaces the
	 * earlier receiver for that key.
	 */
	public void setImplementer(String key, ECommerceImplementer implementer) {
		if (key != null) {
			if (implementer == null) {
				mImplementers.remove(key);
			} else {
				mImplementers.put(key, implementer);
			}
		}
	}
	
	public void refresh() {
		runActions();
	}
	
	public void sendMessage(String message) {
		
		if (!Utils.Strings.isBlankString(message)) {
			mActions.add(new SendingMessageAction(message));
		}
		
		runActions();

	}
	
	/**
	 * Iterates over a copy so that accepted actions can be removed from mActions while looping.
	 * The pass stops at the first action whose receiver is inactive or returns false, and that
	 * action and all later ones stay queued. When neither the target nor "default" is registered,
	 * the action stays queued and the loop moves on to the next one. Any exception also ends the
	 * pass.
	 */
	private synchronized void runActions() {
		
		ArrayList<ImplementerAction> tempActions = new ArrayList<ImplementerAction>(mActions);
		
		while (!tempActions.isEmpty()) {
			try {
				ImplementerAction ia = tempActions.get(0);
				String target = ia.getTarget();
				tempActions.remove(ia);
				
				ECommerceImplementer implementer = null;
				if (target != null) {
					implementer = mImplementers.get(target);
				}
				
				if (implementer == null) {
					// Used when key_name is absent or names no registered receiver.
					implementer = mImplementers.get(DEFAULT_RESPONDER);
				}
				
				if (implementer != null) {
					if (implementer.isActive() && ia.implement(implementer)) {
						mActions.remove(ia);
						Utils.Log.i(TAG, "Action did perform");
					} else {
						Utils.Log.i(TAG, "Action did not perform");
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}
	
	private abstract class ImplementerAction {
		public abstract boolean implement(ECommerceImplementer impl);
		public abstract String getTarget();
	}
	
	private class SendingMessageAction extends ImplementerAction{
		
		private final String mMessage;
		
		public SendingMessageAction(String message) {
			mMessage = message;

		}

		@Override
		public boolean implement(ECommerceImplementer impl) {
			boolean res = false;
			if (impl != null) {
				Utils.Log.i(getClass().getSimpleName(),"Sending internal message: " + mMessage);				
				res = impl.sendInternalMessage(mMessage);
			} else {
				res = false;
			}
			return res;
		}

		
		@Override
		public String getTarget() {
			String targetKey = null;
			try {
				targetKey = Uri.parse(mMessage).getQueryParameter(ECommerceManager.COMMERCE_KEY_NAME);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return targetKey;
		}
	}
	
	/**
	 * isActive is checked before every delivery. A true result from sendInternalMessage means the
	 * message was handled and is dropped from the queue.
	 */
	public interface ECommerceImplementer {
		public boolean isActive();
		public boolean sendInternalMessage(String message);
	}
}
