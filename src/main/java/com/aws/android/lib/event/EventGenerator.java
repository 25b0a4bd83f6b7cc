package com.aws.android.lib.event;

import java.util.Iterator;
import java.util.Vector;

/**
 * * <code>EventGenerator</code> takes care of all the event distribution within
 * the application. * The class implements singleton pattern and any entity that
 * wants to receive event * notifications can register and de-register using the
 * corresponding functions. * when there is an event to be notified, the method
 * notifyReceivers is called with * the event. an EventReceiver should check
 * * against this event and fire the appropriate actions.
 */
public class EventGenerator {
	
	/** The instance. */
	private static EventGenerator instance = new EventGenerator();
	
	/** The lock. */
	private Object lock = new Object();

	/** The receivers. */
	private Vector<EventReceiver> receivers = new Vector<EventReceiver>();

	/**
	 * private constructor that serves as a singleton.
	 */
	private EventGenerator() {

	}

	/**
	 * getter for instance of EventGenerator.
	 * 
	 * @return EventGenerator instance
	 */
	public static EventGenerator getGenerator() {
		// Created eagerly at class load, so every caller shares this one instance.
		return instance;
	}

	/**
	 * This method is used by Event receivers to register for events.
	 * 
	 * @param er Event receiver
	 */	
	public void addEventReceiver(EventReceiver er) {
		synchronized (lock) {
			// Nulls and duplicates are ignored, so registering twice still gives one notification
			// per event.
			if (er != null && !receivers.contains(er)) {
				receivers.addElement(er);
			}
		}

	}

	/**
	 * This method is used by Event receivers to de-register all  events.
	 */	
	public void removeAll() {
		receivers.removeAllElements();

	}

	/**
	 * This method is used by Event receivers to de-register except the class that should be an exception .
	 * @param exceptionsList Class[]
	 */	
	public void removeAll(Class[] exceptionsList) {
		// Keeps only receivers whose exact runtime class is listed, so subclasses of a listed
		// class are removed. index-- re-checks the element that moved into the freed slot.
		synchronized (lock) {
		for (int index = 0; index < receivers.size(); index++) {
			boolean isException = false;
			for (int count = 0; count < exceptionsList.length; count++) {
				Class class1 = exceptionsList[count];
				if (class1.equals(receivers.elementAt(index).getClass())) {
					isException = true;
					break;
				}
			}
			if(!isException) {
				receivers.removeElementAt(index);
				index--;
			}
		}
		}
	}

	
	/**
	 * This method is used by Event receivers to de-register from events.
	 * 
	 * @param er Event receiver
	 */	
	public void removeEventReceiver(EventReceiver er) {
		synchronized (lock) {
			if (er != null) {
				// Removing a receiver that was never registered has no effect.
				receivers.remove(er);
			}
		}
	}

	/**
	 * This method is used by Event sender to notify receives of an Event.
	 * @param e event
	 * 
	 */	
	public void notifyReceivers(Event e) {
				    
		synchronized (lock) {
			// The loop runs over a snapshot. synchronized is reentrant, so a handler on this
			// thread may add or remove receivers. The contains check skips any removed during this
			// pass. Other threads wait on the lock until every handler returns.
			Vector<EventReceiver> copy = new Vector<EventReceiver>(receivers);

			Iterator<EventReceiver> it = copy.iterator();
			while (it.hasNext()) {
				EventReceiver er = it.next();
				if (er != null && receivers.contains(er))
					er.handleEvent(e);
			}
		}
	}
}
