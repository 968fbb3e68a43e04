/*
 * Runs two lazily created background workers, each on its own lowest-priority thread. Loader
 * fetches thumbnails over HTTP and hands each result to an OnLoadListener. Persister compresses
 * bitmaps and bulk-inserts them into the artwork thumbnail content provider. Callers add a task to
 * a worker's queue under that worker's lock and then interrupt its sleeping thread, which drains
 * the queue batch by batch until it is empty. Finished Task objects are kept in a list and reused.
 * PersistOnLoadListener connects the two workers: its precheck reads the stored cache, and a fresh
 * download is queued for persisting. Setting a worker's queue to null is the signal for its thread
 * to exit.
 */
package com.zendanor.Cocoon.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Process;
import android.text.TextUtils;

import com.zendanor.Cocoon.medialibrary.Utility;
import com.zendanor.CocoonLib.provider.RemoteDataCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

public class AsyncThumbnailLoader {
	private static Loader sLoader;
	private static Persister sPersister;

	/**
	 * A null or empty uri is dropped silently. The first call creates both workers, so a
	 * PersistOnLoadListener has a Persister to hand results to.
	 */
	public static void loadAsync(String uri, int usage, float width, float height, OnLoadListener onLoadListener) {
		if(TextUtils.isEmpty(uri)) return;
		if(sLoader == null) {
			sLoader = new Loader();
			sPersister = new Persister();
		}
		sLoader.load(uri, usage, width, height, onLoadListener);
	}

	/**
	 * A null bitmap is ignored. If needed, both workers are created here as well, so the two are
	 * always created as a pair.
	 */
	public static void persistAsync(String uri, int usage, Bitmap bitmap, Context context, int quality) {
		if(bitmap == null) return;
		if(sPersister == null) {
			sLoader = new Loader();
			sPersister = new Persister();
		}
		sPersister.persist(uri, usage, bitmap, context, quality);
	}

	/**
	 * Moves queued tasks into the reuse lists. A batch that a thread has already taken out of the
	 * queue still runs to the end.
	 */
	public static void cancelAll() {
		sLoader.cancelAll();
		sPersister.cancelAll();
	}

	/**
	 * Each thread stops the next time it finds its queue null. A later loadAsync or persistAsync
	 * call creates fresh workers.
	 */
	public static void destroy() {
		if(sLoader != null) {
			sLoader.destroy();
			sLoader = null;
		}
		if(sPersister != null) {
			sPersister.destroy();
			sPersister = null;
		}
	}

	private AsyncThumbnailLoader() {
		//Empty constructor.
	}
	
	private static final class Loader implements Runnable {
		private static final class Task {
			private String mUri;
			private int mUsage;
			private float mWidth;
			private float mHeight;
			private OnLoadListener mListener;

			/**
			 * Records the isCanceled answer from the first pass, so the second pass skips the task
			 * without asking the listener again.
			 */
			private boolean mCachedIsCanceled;
		}
		
		private Object mSync = new Object();
		private LinkedList<Task> mPendingTasks = new LinkedList<Task>();
		/**
		 * Holds Task objects from finished or cancelled batches; load takes from here before
		 * allocating a new Task.
		 */
		private LinkedList<Task> mTmpFinishedTasks = new LinkedList<Task>();
		private Thread mThread = new Thread(this);

		protected Loader() {
			mThread.start();
		}

		/**
		 * The null queue is the exit signal, and the interrupt wakes the sleeping thread so it can
		 * see it.
		 */
		protected void destroy() {
			synchronized(mSync) {
				mPendingTasks = null;
			}
			mThread.interrupt();
		}

		public void cancelAll() {
			synchronized(mSync) {
				while(!mPendingTasks.isEmpty()) {
					mTmpFinishedTasks.add(mPendingTasks.removeFirst());
				}
			}
		}
		
		/**
		 * Every field is overwritten because the Task may be a reused one. mCachedIsCanceled is
		 * left as it was, but run sets it before reading it for any task that has a listener.
		 */
		public void load(String uri, int usage, float width, float height, OnLoadListener onLoadListener) {
			synchronized(mSync) {
				if(mTmpFinishedTasks == null) {
					mTmpFinishedTasks = new LinkedList<Task>();
				}
				if(mPendingTasks == null) {
					mPendingTasks = new LinkedList<Task>();
				}
				Task task;
				if(mTmpFinishedTasks.isEmpty()) {
					task = new Task();
				} else {
					task = mTmpFinishedTasks.removeFirst();
				}
				task.mUri = uri;
				task.mUsage = usage;
				task.mWidth = width;
				task.mHeight = height;
				task.mListener = onLoadListener;
				mPendingTasks.add(task);
			}
			// The interrupt is sent after the lock is released. If the thread is busy rather than
			// asleep, the interrupt flag stays set and its next sleep returns at once, so the new
			// task is still picked up.
			mThread.interrupt();
		}
		
		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
			
			// The empty array only gives toArray the element type; toArray allocates a new array
			// of the right size.
			Task[] tmpTasks = new Task[0];
			// The bitmaps are cleared at the start of each batch, so they are shared only between
			// tasks in the same batch.
			HashMap<String, Bitmap> cachedLoadedList = new HashMap<String, Bitmap>();

			while(true) {
				LogUtil.d("Wait for task arrival...");
				try {
					// The thread sleeps until an interrupt arrives from load or destroy.
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {
					// ignore
				}
				
				// Takes batches until the queue is empty, then goes back to sleep.
				while(true) {
					Thread.yield(); // For reactive.
					Task[] tasks;
					synchronized(mSync) {
						if(mPendingTasks == null) {
							LogUtil.d("destroyed");
							return;
						}
						if(mPendingTasks.isEmpty()) {
							break;
						}
						tasks = mPendingTasks.toArray(tmpTasks);
						if(tasks != null && tasks.length > 0) {
							mPendingTasks.clear();
						} else {
							break;
						}
					}
					
					cachedLoadedList.clear();
					
					// The first pass skips tasks with no listener or that are cancelled. It builds
					// the key as usage + uri, so usage 2 and uri "a" give "2a". A precheck hit is
					// delivered with cached=true and the listener is cleared, so the second pass
					// skips that task; a later duplicate in the same batch reuses the same bitmap.
					for(Task task : tasks) {
						if(task.mListener == null) {
							continue;
						}
						if((task.mCachedIsCanceled = task.mListener.isCanceled(task.mUri, task.mUsage))) {
							continue;
						}
						
						String key = task.mUsage + task.mUri;
						Bitmap decoded;
						if(cachedLoadedList.containsKey(key)) {
							decoded = cachedLoadedList.get(key);
							task.mListener.onLoad(task.mUri, task.mUsage, decoded, true);
							task.mListener = null;
							continue;
						}

						decoded = task.mListener.precheck(task.mUri, task.mUsage);
						if(decoded != null) {
							task.mListener.onLoad(task.mUri, task.mUsage, decoded, true);
							task.mListener = null;
							cachedLoadedList.put(key, decoded);
							continue;
						}
					}

					// The second pass downloads whatever is left. A key already fetched in this
					// batch is reused with cached=true. The download result is delivered with
					// cached=false even when it is null, so listeners must accept a null bitmap.
					for(Task task : tasks) {
						if(task.mListener == null) {
							continue;
						}
						if(task.mCachedIsCanceled) {
							continue;
						}
						String key = task.mUsage + task.mUri;
						Bitmap decoded;
						if(cachedLoadedList.containsKey(key)) {
							decoded = cachedLoadedList.get(key);
							task.mListener.onLoad(task.mUri, task.mUsage, decoded, true);
							continue;
						}
						decoded = HttpUtil.getThumbnailImage(
								task.mUri, 
								task.mWidth, 
								task.mHeight);
						task.mListener.onLoad(task.mUri, task.mUsage, decoded, false);
						if(decoded != null) {
							cachedLoadedList.put(key, decoded);
						}
					}
					
					// The whole batch goes back for reuse, cancelled tasks included.
					synchronized(mSync) {
						for(Task tmpTask : tasks) {
							mTmpFinishedTasks.add(tmpTask);
						}
					}
				}
			}
		}	
	}
	
	private static final class Persister implements Runnable {
		/**
		 * Only the row count matters, so the query asks for _id alone.
		 */
		private static final String[] CHECK_EXISTS = new String[] { "_id" };
		
		private static final class Task {
			private String mUri;
			private int mUsage;
			private Bitmap mBitmap;
			private Context mContext;
			private int mQuality;
		}
		
		private Object mSync = new Object();
		private LinkedList<Task> mPendingTasks = new LinkedList<Task>();
		private LinkedList<Task> mTmpFinishedTasks = new LinkedList<Task>();
		private Thread mThread = new Thread(this);

		protected Persister() {
			mThread.start();
		}

		protected void destroy() {
			synchronized(mSync) {
				mPendingTasks = null;
			}
			mThread.interrupt();
		}

		public void cancelAll() {
			synchronized(mSync) {
				while(!mPendingTasks.isEmpty()) {
					mTmpFinishedTasks.add(mPendingTasks.removeFirst());
				}
			}
		}
		
		public void persist(String uri, int usage, Bitmap bitmap, Context context, int quality) {
			// Null or recycled bitmaps are rejected before taking the lock. Once destroy has run,
			// the queue is null and the task is dropped.
			if(bitmap == null || bitmap.isRecycled()) {
				return;
			}

			synchronized(mSync) {
				if(mTmpFinishedTasks == null) {
					mTmpFinishedTasks = new LinkedList<Task>();
				}
				if(mPendingTasks == null) {
					return;
				}
				Task task;
				if(mTmpFinishedTasks.isEmpty()) {
					task = new Task();
				} else {
					task = mTmpFinishedTasks.removeFirst();
				}
				task.mUri = uri;
				task.mUsage = usage;
				task.mBitmap = bitmap;
				task.mContext = context;
				task.mQuality = quality;
				mPendingTasks.add(task);
			}
			
			mThread.interrupt();
		}
		
		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
			
			Task[] tmpTasks = new Task[0];
			// Rows build up across all batches of one wake-up and are written with a single
			// bulkInsert after the queue drains. cachedContentValues holds the inserted
			// ContentValues objects for reuse.
			LinkedList<ContentValues> insertList = new LinkedList<ContentValues>();
			LinkedList<ContentValues> cachedContentValues = new LinkedList<ContentValues>();
			// Keeps the last non-null task context across tasks and wake-ups; it is used for the
			// existence check and for the final insert.
			Context context = null;
			
			while(true) {
				LogUtil.d("Wait for task arrival...");
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {
					// ignore
				}
				while(true) {
					Task[] tasks;
					synchronized(mSync) {
						if(mPendingTasks == null) {
							LogUtil.d("destroyed");
							return;
						}
						if(mPendingTasks.isEmpty()) {
							break;
						}
						tasks = mPendingTasks.toArray(tmpTasks);
						if(tasks != null && tasks.length > 0) {
							mPendingTasks.clear();
						} else {
							break;
						}
					}
					
					// A task is skipped when its uri and usage are already pending or already
					// stored. Otherwise the bitmap is compressed to PNG if it has alpha and to
					// JPEG if not; PNG ignores the quality value. If compression fails, no row is
					// added.
					for(Task task : tasks) {
						if(task.mContext != null) {
							context = task.mContext;
						}
						if(dataExists(
								context, 
								task.mUri, 
								task.mUsage, 
								insertList)) {
							continue;
						}
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						if(task.mBitmap.compress(
								task.mBitmap.hasAlpha() ? 
										CompressFormat.PNG : CompressFormat.JPEG, 
										task.mQuality, baos)) {
							ContentValues value;
							if(cachedContentValues.isEmpty()) {
								value = new ContentValues();
							} else {
								value = cachedContentValues.removeFirst();
							}
							// A reused ContentValues still holds the previous row, so it is
							// emptied first.
							value.clear();
							value.put(
									"uri",
									task.mUri);
							value.put(
									"usage", 
									task.mUsage);
							value.put(
									"data", 
									baos.toByteArray());
							insertList.add(value);
						}
						
						try {
							baos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					synchronized(mSync) {
						for(Task tmpTask : tasks) {
							mTmpFinishedTasks.add(tmpTask);
						}
					}
				}
				
				// The rows are handed to the provider in one call, and their ContentValues objects
				// are then kept for reuse.
				if(!insertList.isEmpty()) {
					context.getContentResolver().bulkInsert(
							RemoteDataCache.ArtworkThumbnail.CONTENT_URI, 
							insertList.toArray(new ContentValues[0]));
					while(!insertList.isEmpty()) {
						cachedContentValues.add(insertList.removeFirst());
					}
				}
			}
		}

		/**
		 * Checks the rows waiting for insert first, so the same uri and usage is not inserted
		 * twice in one wake-up, and then asks the provider. The integer usage is put directly into
		 * the selection while the uri is bound as an argument. exists starts true and becomes
		 * false only when the cursor comes back empty; a null cursor throws InternalError.
		 */
		private static boolean dataExists(Context context, String uri,
				int usage, LinkedList<ContentValues> insertList) {
			for(ContentValues value : insertList) {
				if(	   value.getAsString("uri").equals(uri)
					&& value.getAsInteger("usage") == usage) {
					return true;
				}
			}

			Cursor cursor = null;
			boolean exists = true;
			try {
				cursor = context.getContentResolver().query( 
						RemoteDataCache.ArtworkThumbnail.CONTENT_URI, 
						CHECK_EXISTS, 
						"uri=? AND usage=" + usage, 
						new String[] { uri }, null);
				if(cursor != null) {
					if(cursor.getCount() == 0) {
						exists = false;
					}
				} else {
					throw new InternalError();
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
			
			return exists;
		}
	}
	
	/**
	 * AsyncThumbnail data loading listener.
	 *
	 */
	public static interface OnLoadListener {
		/**
		 * Called when pre-check. 
		 * This metod is called on a background thread.
		 * @param uri uri string.
		 * @param usage usage of the thumbnail.
		 * @return returns pre-loaded Bitmap object. returns null if you want to retrieve a image data from internet or something.
		 */
		public Bitmap precheck(String uri, int usage);
		
		/**
		 * Called before loading to check whether the task is still wanted.
		 * This metod is called on a background thread.
		 * @param uri uri string.
		 * @param usage usage of the thumbnail.
		 * @return returns whether this task is canceled or not. If true is returned, then the loading process is canceled.
		 */
		public boolean isCanceled(String uri, int usage);
		
		/**
		 * Called when data loaded.
		 * This metod is called on a background thread.
		 * @param uri uri string.
		 * @param usage usage of the thumbnail.
		 * @param loaded a image data you loaded.
		 * @param cached whether this data is cached or not.
		 */
		public void onLoad(String uri, int usage, Bitmap loaded, boolean cached);
	}
	
	/**
	 * precheck returns the stored thumbnail, and onLoad persists only fresh downloads (cached
	 * false), so cache hits are not written again. A subclass that overrides onLoad without
	 * calling super stops persisting.
	 */
	public static abstract class PersistOnLoadListener implements OnLoadListener {
		/**
		 * This quality is used by the constructor that takes only a context.
		 */
		public static final int DEFAULT_QUALITY = 80;
		
		private Context mContext;
		private int mQuality;
		
		public PersistOnLoadListener(Context context, int quality) {
			mContext = context;
			mQuality = quality;
		}

		public PersistOnLoadListener(Context context) {
			this(context, DEFAULT_QUALITY);
		}

		@Override
		public Bitmap precheck(String uri, int usage) {
			return Utility.getCachedArtworkThumbnail(mContext, uri, usage);
		}

		@Override
		public void onLoad(String uri, int usage, Bitmap loaded, boolean cached) {
			// The static field is read once into a local, so a destroy() between the null check
			// and the call cannot leave it null. A null bitmap is rejected by persist.
			Persister persister = sPersister;
			if(!cached && persister != null) persister.persist(uri, usage, loaded, mContext, mQuality);
		}

		@Override
		public boolean isCanceled(String uri, int usage) {
			return false;
		}
	}
}
