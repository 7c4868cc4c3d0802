package com.nostra13.universalimageloader.cache.memory.a;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class c extends com.nostra13.universalimageloader.cache.memory.b {
   /**
    * Usage counts per cached bitmap. Entries are keyed by the Bitmap object itself, so one bitmap
    * stored under two keys shares a single count.
    */
   private final Map<Bitmap, Integer> a = Collections.synchronizedMap(new HashMap());

   public c(int sizeLimit) {
      super(sizeLimit);
   }

   @Override
   public boolean a(String key, Bitmap value) {
      final boolean added;
      if(super.a(key, value)) {
         // New entries start at zero uses. Adding the same bitmap again resets its count to 0.
         a.put(value, Integer.valueOf(0));
         added = true;
      } else {
         added = false;
      }

      return added;
   }

   @Override
   public Bitmap a(String key) {
      Bitmap bitmap = super.a(key);
      if(bitmap != null) {
         // The count is null when the bitmap is not tracked, and then no entry is created.
         Integer usageCount = a.get(bitmap);
         if(usageCount != null) {
            a.put(bitmap, Integer.valueOf(1 + usageCount.intValue()));
         }
      }

      return bitmap;
   }

   @Override
   public Bitmap b(String key) {
      // The bitmap is looked up before super.b(key) runs, so that its usage entry can be dropped.
      Bitmap bitmap = super.a(key);
      if(bitmap != null) {
         a.remove(bitmap);
      }

      return super.b(key);
   }

   @Override
   public void clear() {
      a.clear();
      super.clear();
   }

   @Override
   protected int b(Bitmap bitmap) {
      // Size in bytes. For example, 1600 row bytes × 300 rows gives 480000.
      return bitmap.getRowBytes() * bitmap.getHeight();
   }

   // Picks the bitmap with the lowest usage count and drops it from the usage map.
   @Override
   protected Bitmap b() {
      Bitmap leastUsed = null;
      Set<Map.Entry<Bitmap, Integer>> entries = a.entrySet();
      // Iterating a synchronized map's view needs an explicit lock on the map itself.
      synchronized(a) {
         Integer minUsage = null;
         for(Map.Entry<Bitmap, Integer> entry : entries) {
            if(leastUsed == null) {
               leastUsed = entry.getKey();
               minUsage = entry.getValue();
            } else {
               Integer usage = entry.getValue();
               // Strict < keeps the first entry found among equal counts. With an empty map the
               // result is null.
               if(usage.intValue() < minUsage.intValue()) {
                  leastUsed = entry.getKey();
                  minUsage = usage;
               }
            }
         }
      }

      a.remove(leastUsed);
      return leastUsed;
   }

   @Override
   protected Reference<Bitmap> a(Bitmap bitmap) {
      return new WeakReference(bitmap);
   }
}
