package at.velrelia.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Verwaltet eine Liste von generischen Listenern.
 *
 * Stellt sicher, und bietet Möglichkeiten, dass der Zugriff konkurrent aus verschiedenen Threads abläuft.
 *
 * @param <T> der Listentyp
 */
public class ListenerList<T> {

	/**
	 * Can be added to and iterated from several threads without ConcurrentModificationException.
	 * Duplicates are kept, and a null listener throws NullPointerException.
	 */
	protected final ConcurrentLinkedQueue<T> listenerList = new ConcurrentLinkedQueue<T>();


	public ListenerList() {
	}


	/**
	 * Registriert einen Listener für Änderungen
	 * @param listener
	 */
	public void registerListener(T listener) {
		listenerList.add(listener);
	}


	/**
	 * Entfernt den Listener
	 *
	 * @param listener
	 */
	public void unregisterListener(T listener) {
		// Matches by identity, not equals(), and removes every registration of that same object.
		Iterator<T> it = listenerList.iterator();
		final Set<T> deleteTargets = Collections.newSetFromMap(new IdentityHashMap<T, Boolean>());
		while (it.hasNext()) {
			T target = it.next();

			if (target == listener)
				deleteTargets.add(target);
		}
		this.listenerList.removeAll(deleteTargets);
	}


	/**
	 * Entfernt alle Listener.
	 */
	public void unregisterAll() {
		listenerList.clear();
	}


	/**
	 * Gibt eine unmodifizierbare Liste der Listener zurück.
	 *
	 * @return Liste der Listener.
	 */
	public Collection<T> getListeners() {
		// A read-only view of the live queue, so later registrations show up in it.
		return Collections.unmodifiableCollection(listenerList);
	}
}
