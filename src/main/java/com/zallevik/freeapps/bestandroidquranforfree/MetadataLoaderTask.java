/*
 * Reads title, artist, album, year, duration and genre from an asset file descriptor on a
 * background thread and hands the result to a MediaMetadataListener on the UI thread. Only the
 * first descriptor passed to execute is used, and it is closed once read. Cancelling drops the
 * listener, so a late result is discarded.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

// Asynchronous helper which loads metadata.
public final class MetadataLoaderTask extends AsyncTask<AssetFileDescriptor, Void, MediaMetadata>
                                 implements TrackInfoTask
{
   public MetadataLoaderTask(MediaMetadataListener metaListener)
   {
      listener = metaListener;
   }

   @Override
   protected final void onCancelled()
   {
      // Clearing the listener releases it and makes any later result go nowhere.
      listener = null;
   }

   @Override
   protected final void onPostExecute(MediaMetadata metaData)
   {
      // Both checks are needed, since onCancelled may already have cleared the listener.
      if (!isCancelled() && listener != null)
         listener.onMetadataExtracted(metaData);
   }

   // Retrieves all metadata from the given media.
   @Override
   protected final MediaMetadata doInBackground(AssetFileDescriptor... afd)
   {
      return extractMetadata(afd);
   }

   private static MediaMetadata extractMetadata(AssetFileDescriptor... afds)
   {
      // A null descriptor skips extraction and yields empty metadata.
      if (afds[0] != null)
      {
         MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         try
         {
            AssetFileDescriptor afd = afds[0];
            // Offset and length limit reading to the asset's own region, because an asset may sit
            // inside a larger file.
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The album artist is the backup option for the artist.
            return new TrackMetadataBuilder()
                  .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                  .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                        ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                  .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                  .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                  .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                  .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                  .build();
         }
         catch (IllegalArgumentException e)
         {
            // Failures to set the source or to extract are printed and fall through to the empty
            // result, so the listener gets empty metadata instead of an exception.
            e.printStackTrace();
         }
         catch (RuntimeException e)
         {
            e.printStackTrace();
         }
         finally
         {
            // Released on every path, including the successful return, and the asset closed.
            try
            {
               retriever.release();
               // Closing here releases the descriptor handed to execute; a failing close is only
               // printed.
               afds[0].close();
            }
            catch (java.io.IOException e)
            {
               e.printStackTrace();
            }
         }
      }
      // Default, alternate return value.
      return MediaMetadata.empty();
   }

   private MediaMetadataListener listener;
}
