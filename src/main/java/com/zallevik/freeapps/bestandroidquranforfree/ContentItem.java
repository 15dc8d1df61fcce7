/*
 * Holds one entry of an AudioCategory; its text fields start as empty strings and its entries as
 * an empty raw list.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import java.util.ArrayList;
import java.util.List;

final class ContentItem
{
   ContentItem(AudioCategory category)
   {
      owner = category;
      name = "";
      url = "";
      description = "";
      imageUrl = "";
      entries = new ArrayList();
   }

   final AudioCategory owner;
   String name;
   String url;
   String description;
   String imageUrl;
   List entries;
}
