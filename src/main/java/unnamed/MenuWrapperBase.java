/*
 * Caches one wrapper per underlying menu item or submenu, so repeated lookups of one item return
 * the same wrapper until its entry is removed. Both maps are created lazily on the first lookup.
 * Only MenuItemWrapperKey and SubMenuWrapperKey instances are wrapped, and anything else passes
 * through unchanged. clearWrappers and the two remove methods drop cache entries, so later lookups
 * build fresh wrappers.
 */
package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

public abstract class MenuWrapperBase {
   public final Context context;
   public WrapperMap menuItemWrappers;
   public WrapperMap subMenuWrappers;

   public MenuWrapperBase(Context context) {
      this.context = context;
   }

   public final MenuItem getMenuItemWrapper(MenuItem item) {
      if (item instanceof MenuItemWrapperKey) {
         MenuItemWrapperKey key = (MenuItemWrapperKey)item;
         if (this.menuItemWrappers == null) {
             this.menuItemWrappers = new WrapperMap();
         }

         MenuItem wrapper = (MenuItem)this.menuItemWrappers.get(key);
         item = wrapper;
         if (wrapper == null) {
            item = new MenuItemWrapper(this.context, key);
             this.menuItemWrappers.put(key, item);
         }

         return item;
      } else {
         return item;
      }
   }

   public final SubMenu getSubMenuWrapper(SubMenu menu) {
      if (menu instanceof SubMenuWrapperKey) {
         SubMenuWrapperKey key = (SubMenuWrapperKey)menu;
         if (this.subMenuWrappers == null) {
             this.subMenuWrappers = new WrapperMap();
         }

         SubMenu wrapper = (SubMenu)this.subMenuWrappers.get(key);
         menu = wrapper;
         if (wrapper == null) {
            menu = new SubMenuWrapper(this.context, key);
             this.subMenuWrappers.put(key, menu);
         }
      }

      return menu;
   }

   /**
    * The maps are emptied but kept, so the getters skip the lazy creation afterwards.
    */
   public final void clearWrappers() {
       WrapperMap wrappers = this.menuItemWrappers;
      if (wrappers != null) {
         wrappers.clear();
      }

      wrappers = this.subMenuWrappers;
      if (wrappers != null) {
         wrappers.clear();
      }
   }

   public final void removeItemById(int itemId) {
      if (this.menuItemWrappers == null) {
         return;
      }

      for(int index = 0; index < this.menuItemWrappers.size(); ++index) {
         // Only the first entry with a matching id is removed before the loop stops.
         if (((MenuItemWrapperKey)this.menuItemWrappers.keyAt(index)).getItemId() == itemId) {
             this.menuItemWrappers.removeAt(index);
            break;
         }
      }
   }

   public final void removeItemsByGroup(int groupId) {
      if (this.menuItemWrappers == null) {
         return;
      }

      int index = 0;

      while(true) {
         while(true) {
            if (index >= this.menuItemWrappers.size()) {
               return;
            }

            if (((MenuItemWrapperKey)this.menuItemWrappers.keyAt(index)).getGroupId() == groupId) {
                this.menuItemWrappers.removeAt(index);
               // After removeAt, the next entry shifts into this index, so stepping back lets the
               // increment revisit it; for groups [2,2,3] and groupId 2, index 0 is removed twice
               // and the remaining 3 is kept.
               --index;
            }

            ++index;
         }
      }
   }
}
