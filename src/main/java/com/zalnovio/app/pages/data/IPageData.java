package com.zalnovio.app.pages.data;

import java.util.List;

import org.json.JSONObject;

/**
 * This 'root' element of all the page data.
 * This object defines the general properties of a page
 * in the AMS according to its type.<br />
 */
public interface IPageData<C extends IPageData.IPageContent> {	

	/** "invalid" Index */
	int INVALID_INDEX = -1;
	
	/** Orientation type: Not specified */
	int ORIENTATION_NOT_SPECIFIED = 0;
	
	/** Orientation type: portrait */
	int ORIENTATION_PORTRAIT = 1;
	
	/** Orientation type: landscape */
	int ORIENTATION_LANDSCAPE = 2;
	
	/** Content navigation type: none */
	int FEED_NAVIGATION_NONE = 0;
	
	/** Content navigation type: top tabs */
	int FEED_NAVIGATION_TABS = 1;
	
	/** Content navigation type: drop down */
	int FEED_NAVIGATION_SPINNER = 2;
	
	/** Content navigation type: ViewPager */
	int FEED_NAVIGATION_PAGER = 3;
	
	/** Content navigation type: thumbnail */
	int FEED_NAVIGATION_THUMBNAIL = 4;
	
	/** Key for specific handset orientation  */
	String KEY_ORIENTATION_HANDSET = "orientation-handset";
	
	/**  Key for specific tablet orientation*/
	String KEY_ORIENTATION_TABLET = "orientation-tablet";	
	
	/**
	 * Get the unique identifier of the page
	 * @return the page ID
	 */
	String getId();
	
	/**
	 * Get the main type of the page, as set in the AMS.
	 * @return string defining the page's type
	 */
	String getType();
	
	/**
	 * Secondary type of the page. PageDataImpl reads it from the "subType" key next to "type", and
	 * its copy constructor takes it from the source page.
	 */
	String getPageSubType();
	
	/**
	 * Get the text label to display on page navigation views
	 * @return the page's (UI) label
	 */
	String getLabel();
	
	/**
	 * Get the URL of the page's ICON to display on page navigation views
	 * @return the page's icon URL
	 */
	String getIcon();
	
	/**
	 * Identify cases when the implementation requested data of this page and it failed to parse / get the data.<br />
	 * <b>Note!</b> if <code>true</code> is returned all other methods (except for getId() and getLabel()) may return <code>null</code><br />
	 * In addition attempts to call all the other methods will be ignored (no parsing ops)
	 * @return <code>true</code> if there was a problem retrieving this page's data
	 */
	boolean isMissingData();
	
	/**
	 * Get the number of content ICONs in the content navigation.<br />
	 * If this page has no content items, <b>-1</b> is returned.
	 * @return Number of contents or -1
	 * @see {@link #getContent(int)}
	 */
	int getNumberOfContents();
	
	/**
	 * Get the list of titles of the contents in the feeds navigation.<br />
	 * If this page has no content items, <code>null</code> is returned.
	 * @return Titles list or <code>null</code>
	 */
	List<IPageContent.IChannel> getContentsTitle();

	/**
	 * Get the content data at the given index.<br />
	 * This index is the index of the content in the list provided by {@link #getContentsTitle()}.<br />
	 * If the index is out of the range of content items or there are no contents items,
	 * <code>null</code> is returned instead of any content. 
	 * @param index content index
	 * @return content data or <code>null</code>
	 * @see {@link #getCurrentContentIndex()}
	 */
	C getContent(int index);
	
	/**
	 * Get the index of the current content.<br />
	 * The index identifies the default content to be presented if this page is visible.
	 * @return the current content
	 * @see {@link #getContent(int)}
	 */
	int getCurrentContentIndex();
	
	/**
	 * Get the current content.<br />
	 * The content is retrieved according to the index reported from {@link #getCurrentContentIndex()}.<br />
	 * If {@link #getCurrentContentIndex()} returns {@link #INVALID_INDEX} the result is <code>null</code>.
	 * @return the current content
	 */
	C getCurrentContent();
	
	/**
	 * Set the current content index.<br />
	 * The function ignores out of range indexes.
	 * @param contentIndex the new index to assign to the current one
	 */
	void setCurrentContentIndex(int contentIndex);
	
	/**
	 * Get the type of UI navigation display mode for the tabs  
	 * @return navigation type
	 */
	int getContentsNavigation();
	
	/**
	 * Get the layout used in the page
	 * @return the layout ID 
	 */
	int getLayout();
	
	/**
	 * Get the URL of the background image to use, if any,
	 * for this page. 
	 * @return the image URL or <code>null</code> if there is no custom image
	 */
	String getCustomBackground();

	/**
	 * Get the type of orientation lock (if any) deifned for handsets
	 * @return orientation type
	 */
	int getOrientationHandset();
	
	/**
	 * Get the type of orientation lock (if any) deifned for tablets
	 * @return orientation type
	 */
	int getOrientationTablet();
	
	/**
	 * Fetches the custom translations for this page.
	 * @return See above.
	 */
	JSONObject getCustomTranslation();
	
	/**
	 * Defines an interface for a content object.
	 * Each content object represents a single feed/layout
	 * within the page (one of the tabs in the CMS).<br />
	 * A content object can operate standalone - it's data and lifecycle is
	 * independent from the page. It does not communicate in any way with a page
	 * nor does it control it.<br />
	 * Note that a content can be "restarted" multiple times, as this object
	 * does not mantain the existence of any resources outside of it (i.e. a content can be retained by a view).
	 */
	public interface IPageContent {
		
		/**
		 * Identifies a channel inside a page or a content.<br />
		 * A channel represents a tab/a feed in an IPageContent.
		 */
		public interface IChannel {
						
			/**
			 * Define an interface used to get the image of a channel.<br />
			 * Since an image can require getting it from a network, it's implementations provide a way to get it asynchronously.
			 */
			interface ImageCallback {
				
				/**
				 * Called if the application library successfully retrieved the image.
				 * It's the responsibility of the implementation to validate the array's contents.
				 * @param urls one or more image urls to try or <b>null</b> if no image url found
				 */			
				void success(String[] urls);				
			}
			
			/**
			 * Get the title of the tab.
			 * @return the channel's title
			 */
			String getTitle();
			
			/**
			 * Get the channel's image asynchronously.<br />
			 * @param callback the callback object to invoke once the image was fetched.
			 */
			void getImage(ImageCallback callback);
			
		}	
			
		/**
		 * Get the unique identifier of this content
		 * @return the content's unique ID
		 */
		String getId();
		
		/**
		 * Get a channel object representing the content, which provides details about the channel.<br />
		 * The content has the same ID of the channel.
		 * @return channel object
		 */
		IChannel getChannel();
		
		/**
		 * Get the title of the content
		 * @return the content's title
		 */
		String getTitle();
		
		/**
		 * Fetches the custom translations for this content.
		 * @return See above.
		 */
		JSONObject getCustomTranslation();
		
		/**
		 * Identify cases when the implementation requested data of this page and it failed to parse / get the data.<br />
		 * <b>Note!</b> if <code>true</code> is returned all other methods (except for getId() and getTitle()) may return <code>null</code><br />
		 * In addition attempts to call all the other methods will be ignored (no parsing ops)
		 * @return <code>true</code> if there was a problem retrieving this page's data
		 */
		boolean isMissingData();
		
	}
	
	/**
	 * An extension of the base page content object, that provides a feed of items that are contained in the feed.
	 * @param <H> The feed item list header object type
	 * @param <I> The feed item object type
	 */
	public interface IPageFeedData<H, I> extends IPageContent {

		/** Defines possible states for a loading operation */
		public enum LoadingState {
			
			/** No operations in progress */
			Idle,
			
			/** An initial call to load the feed items list */
			Initial,
			
			/** The "next page" call, to get the next sequence of feed items for paged data */
			Next,
			
			/** A "refresh" call by the user */
			Refresh
		}	
		
		/**
		 * A callback for feed items operations.<br />
		 */	
		public interface IPageFeedCallback<T, I> {
			
			/**
			 * Called if the operation finished successfully, returning results from the server.
			 * @param headerData the new header object, or the previous if the operation was for more items
			 * @param items the items list: all previous and new items if a previous result was passed, or new items only if it wasn't 
			 * @param hasMore indication if there are more items to get for the feed
			 * @param isFinal indication if this call is final for a sequence of calls to get items (i.e. after this call no other "get"/"refresh" request will be performed for another sequence of operations)
			 */
			void getFeedItemsResult(T headerData, List<I> items, boolean hasMore, boolean isFinal);
			
		}
		
		/**
		 * Defines the different loading operations that the implementation supports, as of
		 * the current state.
		 * @return the current state, depending on previous loading operations
		 */
		LoadingState getLoadingState();
		
		/**
		 * Get the header object for the feed's item list.
		 * @return header information for the feed's item list, or <b>null</b> if none.
		 */
		H getHeader();
		

		/**
		 * Position of the given item in this feed's item list, in the same indexing that
		 * getFeedItem(int) and deleteFeedItem(int) use.
		 */
		int getItemIndex(I feedItem);
		
		/**
		 * Get the number of items in the feed
		 * @return
		 * <ul>
		 * <li><b>O</b> - no items defined</li>
		 * <li><b>integer > 0</b> - confirmed number of items</li>
		 * <li><b>-1</b> - unknown number of items, cannot be defined on base page's content</li>
		 * </ul>
		 */
		int getFeedItemsCount();
		
		/** 
		 * Gets a feed item by a given index.<br />
		 * If the index is out of bounds <b>null</b> is returned instead of an item.
		 * @param index the index of the item to get
		 * @return item object or <b>null</b> if the index is out of bounds or there are no items in the feed
		 */
		I getFeedItem(int index);
		
		/**
		 * Delete from the feed the item located at the given index.<br />
		 * The order of items after operation is updated and items preserve their previous order.<br />
		 * The state of the feed does not change - deleting an item with a loading operation in progress has no effect.
		 * @param index posititon of item to remove
		 */
		void deleteFeedItem(int index);
		
		/**
		 * Get the initial feed items list.
		 * Initial does not guarantee the number of items to get per "next" "pages" but
		 * acts a demarcation for the first "page" of results to populate the feed with.
		 * @param callback the callback object that is to be notified of success / failure (can be <b>null</b>)
		 */
		void getFeedInitialItems(IPageFeedCallback<H, I> callback);
		
		/**
		 * Get more feed items for paged data.
		 * If there are no more pages, then no operation is performed.
		 * This has no effect on non-paged data, or if there are no more items to fetch.
		 * @param callback the callback object that is to be notified of success / failure
		 */
		void getFeedNextItems(IPageFeedCallback<H, I> callback);
		
		/**
		 * Refresh the current loaded items.<br />
		 * If there are currently no loaded items, then no operation is performed and the callback is ignored.<br />
		 * The "Next" operation can continue once a refresh operation has started, so 2 "get" operations can be performed
		 * from different points in the feed, but started from the same state (i.e. result of initial get).
		 * @param callback the callback object that is to be notified of success / failure
		 */
		void refreshFeedItems(IPageFeedCallback<H, I> callback);
		
		/**
		 * Get the current feed item.<br />
		 * The current feed item is defined by the {@link #getCurrentItemIndex} function.
		 * @return the feed item data for the current index, or <b>null</b> regardless of any feed exists or not.
		 */
		I getCurrentFeedItem();
		
		/**
		 * Get the index of the current feed item.<br />
		 * @return <code>0</code> if the page has no items (since no item is marked as current), 
		 * <b>any integer greater than zero</b> (inclusive) if there are loaded items, or
		 * <b>any integer less than zero</b> if there are results
		 * but the results items are not parsed into the current app lifecycle.
		 */
		int getCurrentItemIndex();
		
		/**
		 * Change the item index returned by {@link #getCurrentItemIndex()} to the new index. 
		 * @param newIndex
		 */
		void setCurrentItemIndex(int newIndex);
		
	}
	
	/** 
	 * Defines an interface for a user object.
	 */
	public interface IUser {
		
		/**
		 * Get the complete full name of the user
		 * @return the user's full name
		 */
		String getName();
		
		/**
		 * Get the account name of the user
		 * @return the user's account name
		 */
		String getAccountName();
		
		/**
		 * Get the URL of the user's image
		 * @return the image's URL
		 */
		String getImageUrl();		
				
	}
	
}
