/*
 * Loads images for list positions into ImageViews and fetches category icons ahead of time into
 * the disk cache. getImage keeps at most one subscription per position in a static SparseArray and
 * cancels the earlier one, so a reused view receives only its latest request. Each load runs on
 * the io scheduler: it checks Cache first, downloads through Picasso on a miss, stores the
 * download, and delivers the result on the main thread. onNext sets the bitmap only if the view's
 * tag still equals the position. obtainCategoryIcons downloads icons that are not yet cached and
 * keeps no result.
 */
package pl.quaderex.organizer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.dao.model.Category;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ImageHelper {

    private static final String TAG = ImageHelper.class.getSimpleName();
    private static final String BITMAP_IS_NULL = "Bitmap is null";
    /**
     * Keyed by list position. Entries are added in getImage and removed in the subscriber
     * callbacks, which run on the main thread because of observeOn.
     */
    private static SparseArray<Subscription> sSubscriptions = new SparseArray<>();


    /**
     * A null view or context returns early without cancelling the earlier request for this
     * position. The view's tag must be the Integer position, because onNext unboxes it.
     */
    public static void getImage(final ImageView imageView, final int position, final String url,final boolean hideOnFail) {
            if(imageView == null){
                return;
            }
            if(imageView.getContext() == null){
                return;
            }
            // Cancels any request still pending for this position before the new one starts.
            unsubscribe(position);
            Subscription subscription = image(imageView.getContext(),url).subscribe(onImage(imageView, position,hideOnFail));
            // Results are posted to the main thread, so when getImage runs there, this put happens
            // before onCompleted can remove the entry.
            sSubscriptions.put(position,subscription);
    }


    /**
     * hideOnFail acts only in onError, where a failed download arrives.
     */
    private static Subscriber<? super Bitmap> onImage(final ImageView imageView,final int position,final boolean hideOnFail) {
        return new Subscriber<Bitmap>() {
            @Override
            public void onCompleted() {
                ImageHelper.unsubscribe(position);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(TAG,e.getMessage(),e);
                if(hideOnFail){
                    imageView.setVisibility(View.GONE);
                }
                ImageHelper.unsubscribe(position);
            }

            @Override
            public void onNext(Bitmap bitmap) {
                if(bitmap != null){
                    // The tag check handles a reused view: if a view asked for position 3 is later
                    // tagged 7, a late bitmap for 3 is dropped. Unboxing throws if the tag is null
                    // or not an Integer.
                    int tag = (Integer)imageView.getTag() ;
                    if(position == tag){
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        };
    }

    /**
     * Works for a position with no entry; delete on a missing key does nothing.
     */
    private static void unsubscribe(int position) {
        Subscription subscription = sSubscriptions.get(position);
        if(subscription != null){
            subscription.unsubscribe();
        }
        sSubscriptions.delete(position);
    }

    /**
     * Loads on the io scheduler and delivers on the main thread. It emits one bitmap and then
     * completes, or an error when none could be had.
     */
    private static Observable<Bitmap> image(final Context context,final String url) {
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                try{
                    Bitmap bmp = getBitmap(context,url);
                    // Null here means a cache miss followed by a failed download; throwing turns
                    // it into onError, where hideOnFail can hide the view.
                    if (bmp == null) {
                        throw new IOException(BITMAP_IS_NULL);
                    }
                        subscriber.onNext(bmp);
                        subscriber.onCompleted();
                }catch (Throwable t){
                    subscriber.onError(t);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Checks the cache first, then the network. A fresh download is saved so the next call finds
     * it in the cache. Every failure is logged or ignored and yields null.
     */
    private static Bitmap getBitmap(Context context, String url) {
        Bitmap out = null;
        try{
            try{
                out = Cache.instance().getBitmap(url);
                if(out == null) {
                    out = Picasso.with(context).load(url).get();
                    if (out != null) {
                        Cache.instance().saveBitmap(url, out);
                    }
                }
            }catch (Throwable t){
                Logger.e(TAG, t.getMessage(),t);
            }
        }catch (Throwable ignore){
        }
        return out;
    }


    /**
     * A null or empty collection does nothing. Items for resources and icons already on disk map
     * to null and are filtered out. toList collects the rest, and the subscriber discards the
     * list, so the only effect is filling the cache.
     */
    public static void obtainCategoryIcons(Collection<Category> categories) {
        if(categories != null && !categories.isEmpty()){
             Observable.from(categories)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map(toBitmap()).filter(filter()).toList().subscribe(noErrorSubscriber());
        }
    }

    private static Subscriber<? super List<Bitmap>> noErrorSubscriber() {
        return new Subscriber<List<Bitmap>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.e(TAG, e.getMessage(), e);
            }

            @Override
            public void onNext(List<Bitmap> bitmapList) {
            }
        };
    }

    private static Func1<? super Bitmap, Boolean> filter() {
        return new Func1<Bitmap, Boolean>() {
            @Override
            public Boolean call(Bitmap bitmap) {
                return bitmap != null;
            }
        };
    }


    private static Func1<? super Category, Bitmap> toBitmap() {
        return new Func1<Category, Bitmap>() {
            @Override
            public Bitmap call(Category item) {
                Bitmap bmp = null;
                // Icons that are resources have no file to fetch and map to null.
                if(!item.isResource) {
                    String path = Cache.instance().getBitmapPath(item.icon);
                    File f = new File(path);
                    // A cached icon maps to null, so it is filtered out and not downloaded again.
                    if (f.exists()) {
                        return null;
                    }
                    try {
                        bmp = Picasso.with(OrganizerApp.getInstance()).load(item.icon).get();
                        if (bmp != null) {
                            Cache.instance().saveBitmap(item.icon, bmp);
                        }
                        return bmp;
                    } catch (IOException e) {
                        Logger.e(TAG, e.getMessage(), e);
                    }
                }
                return null;
            }
        };
    }
}
