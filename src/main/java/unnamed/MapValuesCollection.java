/*
 * A collection view over the value column (column 1) of a KeyValueContainer. Reads, removals and
 * clear act directly on that container, so changes show up in the map at once. add and addAll
 * throw, because values cannot be inserted without keys. Bulk removals walk the entries by index
 * and re-examine an index after each removal.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class MapValuesCollection implements Collection {
  public final KeyValueContainer map;
  
  public MapValuesCollection(KeyValueContainer paramKeyValueContainer) {
    this.map = paramKeyValueContainer;
  }
  
  public boolean add(Object paramObject) {
    throw new UnsupportedOperationException();
  }
  
  public boolean addAll(Collection paramCollection) {
    throw new UnsupportedOperationException();
  }
  
  public void clear() {
    this.map.clearMap();
  }
  
  /**
   * A value counts as present when indexOfValue returns a non-negative index.
   */
  public boolean contains(Object paramObject) {
    boolean bool;
    if ((this.map.indexOfValue(paramObject) >= 0)) {
      bool = true;
    } else {
      bool = false;
    } 
    return bool;
  }
  
  /**
   * Stops at the first value that is absent. An empty argument collection returns true.
   */
  public boolean containsAll(Collection paramCollection) {
    Iterator iterator = paramCollection.iterator();
    while (iterator.hasNext()) {
      if (!contains(iterator.next()))
        return false; 
    } 
    return true;
  }
  
  public boolean isEmpty() {
    boolean bool;
    if (this.map.getSize() == 0) {
      bool = true;
    } else {
      bool = false;
    } 
    return bool;
  }
  
  public Iterator iterator() {
    return (Iterator)new MapValuesIterator(this.map, 1);
  }
  
  /**
   * Removes at most one entry per call: the one at the index returned by indexOfValue.
   */
  public boolean remove(Object paramObject) {
    int i = this.map.indexOfValue(paramObject);
    if (i >= 0) {
      this.map.removeAt(i);
      return true;
    } 
    return false;
  }
  
  public boolean removeAll(Collection paramCollection) {
    int i = this.map.getSize();
    int b = 0;
    boolean bool = false;
    // After removeAt(b), both b and the size bound are decremented so that the entry now at b is
    // tested next. For example, with size 3 and a match at 0, b becomes -1 and then 0, and the
    // bound becomes 2.
    while (b < i) {
      if (paramCollection.contains(this.map.getColumnEntry(b, 1))) {
        this.map.removeAt(b);
        --b;
        --i;
        bool = true;
      } 
      b++;
    } 
    return bool;
  }
  
  /**
   * Mirrors removeAll but removes the entries whose value is not in the argument, using the same
   * index adjustment.
   */
  public boolean retainAll(Collection paramCollection) {
    int i = this.map.getSize();
    int b = 0;
    boolean bool = false;
    while (b < i) {
      if (!paramCollection.contains(this.map.getColumnEntry(b, 1))) {
        this.map.removeAt(b);
        --b;
        --i;
        bool = true;
      } 
      b++;
    } 
    return bool;
  }
  
  public int size() {
    return this.map.getSize();
  }
  
  /**
   * Both toArray overloads copy column 1, the values, out of the container.
   */
  public Object[] toArray() {
    return this.map.toColumnArray(1);
  }
  
  public Object[] toArray(Object[] paramArrayOfObject) {
    return this.map.copyColumnToArray(paramArrayOfObject, 1);
  }
}
