/*
 * Holds a paged list of Identifiable items, with cursors and flags for the list view. refresh()
 * and loadOlder() only ask the weakly held RefreshListener to load. The data comes back through
 * putItems: direction 1 merges a page at the head, and 0 appends one at the tail. tailCursor tells
 * whether older pages remain, and lastRefreshTime, set by each head load, drives the expiry
 * checks.
 */
package net.bravilix.witness.data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.fenlevo.utils.FileLogger;
import net.bravilix.witness.util.LongComparator;

public class RefreshListHolder<T extends Identifiable> {
	List<T> items = new ArrayList<T>();

	public long headCursor = -1;
	/**
	 * The cursor for the next older page. hasOlder() is true only while it is above 0, and a null
	 * cursor is stored as 0.
	 */
	public long tailCursor = -1;
    // is loading data
	public boolean loading = true;

	public boolean hasMore = false;
	// set when the items no longer match the server's and must be loaded again
	public boolean dirty;
    /**
     * The default timeout for isTimedOut(). It stays 0 with the no-argument constructor, so
     * isTimedOut() is true once any time has passed since lastRefreshTime.
     */
    public long timeoutMillis;

    public long lastRefreshTime;

	/**
	 * Held weakly so the holder does not keep the listener alive; once the listener is collected,
	 * refresh() and loadOlder() do nothing.
	 */
	WeakReference<RefreshListener> listener;
	public RefreshListHolder() {};
	public RefreshListHolder(long timeout) {
        timeoutMillis = timeout;
	}

	/**
	 * Sends the first and last item IDs, or 0 when the list is empty. Mode 2 is used for 1 to 9
	 * items, and mode 1 when the list is empty or has 10 or more; for example, 4 items give
	 * onRefresh(2, firstId, lastId).
	 */
	public void refresh(){
		long headId = 0;
		if(items.size() > 0) {
			headId = items.get(0).getID();
		}
		long tailId = 0;
		if(items.size() > 0) {
			tailId = items.get(items.size() - 1).getID();
		}
		int dir = 1;
		if (items.size() > 0 && items.size() < 10) {
			dir = 2;
		}
		if (listener != null && listener.get() != null) {
			listener.get().onRefresh(dir, headId, tailId);
		}
	}

	public void removeAllWithId(long id){
		int i = 0;
		for(; i < items.size(); i++){
			if(items.get(i).getID() == id){
				items.remove(i);
				// 删除后指针向前移一
				i--;
			}
		}
	}

	/**
	 * Clears loading for any direction. Direction 1 merges at the head and stamps lastRefreshTime,
	 * 0 appends and takes nextCursor as the new tail cursor, and any other value only clears
	 * loading.
	 */
	public void putItems(List<T> newItems, int direction, Long nextCursor) {
		loading = false;
		FileLogger.logWarn("RefreshListHolder", "put:" + items.size() + "+" + (newItems == null ? "null" : newItems.size()) + ",dir:" + direction + ",next:" + nextCursor);
		if(direction == 1) {
			headCursor = 0;
			lastRefreshTime = System.currentTimeMillis();
			//如果当前没有元素
			if(items.size() == 0) {
				tailCursor = nextCursor == null ? 0 : nextCursor;
			}
			if(newItems != null && newItems.size() > 0) {
				// 判断头部文章是否与新取回的文章连续，不连续则清除
				if(items.size() > 0 && LongComparator.compare(nextCursor, items.get(0).getID()) != 0) {
					// For example, if the held head ID is 50 but nextCursor is 40, the old items
					// are dropped and the tail restarts from 40.
					items.clear();
					tailCursor = nextCursor == null ? 0 : nextCursor;
					FileLogger.logWarn("RefreshListHolder", "cleared");
				}
				items.addAll(0, newItems);
			}
		}
		else if(direction == 0) {
			tailCursor = nextCursor == null ? 0 : nextCursor;
			if(newItems != null) {
				items.addAll(newItems);
			}
		}
	}

	/**
	 * Does nothing if an item with the same ID is already held. Any direction other than 1 appends
	 * the item.
	 */
	public void addItem(T item, int direction){
		for(T existing : items) {
			if(existing.getID() == item.getID()) {
                return;
            }
		}
		if(direction == 1) {//add to head
			items.add(0, item);
		}
		else {
			items.add(item);
		}

	}

	public void setListener(RefreshListener listener) {
		this.listener = new WeakReference<RefreshListener>(listener);
	}
	public void setHasMore(boolean more) {
		hasMore = more;
	}

	public T findById(long id){
		for(int i = 0; i < items.size(); i++){
			T item = items.get(i);
			if(item.getID() == id){
				return item;
			}
		}
		return null;
	}

	/**
	 * Asks for items older than the last held ID, passed as both head and tail with mode 0. For
	 * example, IDs [9, 5, -2] send 5, and an empty list or one with no positive ID sends 0.
	 */
	public void loadOlder() {
		long tailId = 0;
		if(items.size() > 0) {
			tailId = items.get(items.size() - 1).getID();
		}
        if(tailId < 0) {
            tailId = 0;
            //get last positive id
            for(int i = items.size() - 1; i >= 0; i--) {
                if(items.get(i).getID() > 0) {
                    tailId = items.get(i).getID();
                    break;
                }
            }
        }
		if (listener != null && listener.get() != null) {
			listener.get().onRefresh(0, tailId, tailId);
		}
	}

    /**
     * Removes only the first match, unlike removeAllWithId.
     */
    public void removeById(long id){
        for(int i = 0; i < items.size(); i++){
            T item = items.get(i);
            if(item.getID() == id){
                items.remove(i);
                break;
            }
        }
    }

	public boolean hasOlder() {
		return tailCursor > 0;
	}

    public int indexOfId(long id){
        for(int i = 0; i < items.size(); i++){
            if(items.get(i).getID() == id){
                return i;
            }
        }
        return -1;
    }

	/**
	 * Stays false while a load is pending, even when no items are held.
	 */
	public boolean isEmpty(){
		return !loading && items.size() == 0;
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * abs() treats a lastRefreshTime in the future like one in the past. Before any head load
	 * lastRefreshTime is 0, so the list counts as expired.
	 */
	public boolean isExpired(long timeout) {
		return Math.abs(System.currentTimeMillis() - lastRefreshTime) > timeout;
	}

    public boolean isTimedOut() {
        return isExpired(timeoutMillis);
    }

	/**
	 * Returns the live list, not a copy, so changes made through it change the holder.
	 */
	public List<T> getItems() {
		return items;
	}

	/**
	 * Setting loading back to true keeps isEmpty() false until the next putItems. Cursors and
	 * flags are left as they are.
	 */
	public void clear() {
		loading = true;
		items.clear();
	}
}
