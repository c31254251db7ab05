package unnamed;

import java.util.Iterator;
import java.util.Map;

/**
 * An Iterator across a {@link LinkedNodeMap}.
 * <p>
 * When notified through its {@link SpringStateListener} interface that the current entry changed,
 * the iterator steps back to that entry's predecessor.
 */
public class MapEntryIterator implements Iterator, SpringStateListener {

    /**
     * The map that we are iterating over.
     */
    public final LinkedNodeMap mMap;

    /**
     * The entry most recently returned by {@link #next()}.
     */
    public LinkedMapEntry mNextNode;

    /**
     * True if iteration has to start again from the first entry of the map.
     */
    public boolean mBeforeFirst;

    /**
     * Create a new MapEntryIterator to iterate through the entries of LinkedNodeMap map.
     * 
     * @param map
     *            LinkedNodeMap map.
     */
    public MapEntryIterator(LinkedNodeMap map) {
        this.mMap = map;
        this.mBeforeFirst = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdate(LinkedMapEntry updatedEntry) {
        // Stepping back makes next() continue from whatever now follows the predecessor. With no
        // predecessor, iteration restarts at mMap.mStart.
        if (updatedEntry == mNextNode) {
            mNextNode = mNextNode.previous;
            mBeforeFirst = mNextNode == null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map.Entry next() {
        LinkedMapEntry next;
        if (mBeforeFirst) {
            next = mMap.mStart;
            mBeforeFirst = false;
        } else {
            // After the last entry, next() returns null instead of throwing
            // NoSuchElementException.
            next = mNextNode != null ? mNextNode.next : null;
        }
        this.mNextNode = next;
        return mNextNode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasNext() {
        if (mBeforeFirst) {
            // An empty map gives false.
            return mMap.mStart != null;
        }
        return mNextNode != null && mNextNode.next != null;
    }
}
