/*
 * Keeps the list of accelerated domains and the user's selection for a list screen. It publishes
 * under KEY_LIST either a whole list or a ListEvent for one row. loadItems reads every row on the
 * io scheduler and replaces the list on the main thread. addFromUrl pulls a host out of a URL and
 * checks it. It then stores the host and registers it with ProxyManager in the background, and
 * afterwards puts it at the top of the list on the main thread. deleteSelected updates memory at
 * once and removes rows and proxy hosts in the background. Selection is a separate list compared
 * by rowId through AcceleratedDomain.equals.
 */
package io.belnetia.mvvm.viewmodel;

import android.app.Application;

import cn.uc.android.lib.valuebinding.event.ListEvent;

import com.StringDecoder;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.history.AcceleratedDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AcceleratedDomainViewModel extends cn.uc.android.lib.valuebinding.model.AndroidValueModel {

    public static final String KEY_LIST = StringDecoder.decode(new byte[]{}, "");

    /**
     * The list the screen shows. A load replaces it with a new object, and insertItem and
     * deleteSelected change it in place.
     */
    private List<AcceleratedDomain> items;
    /**
     * Membership is checked with AcceleratedDomain.equals, so items match by rowId rather than by
     * object identity.
     */
    private List<AcceleratedDomain> selectedItems;
    /**
     * Kept so that cancelLoad can stop a read that has not finished. It stays null until the first
     * load.
     */
    private Disposable loadDisposable;

    public AcceleratedDomainViewModel(Application application) {
        super(application);
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
    }

    public void loadItems() {

        AppDatabase db = AppDatabase.getInstance(getApplication().getApplicationContext());
        // The read runs on the io scheduler and the result is delivered on the main thread, so
        // postItems always changes items and bound values on the main thread.
        loadDisposable = db.getAcceleratedDomainDao()
                .getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( list -> {
                    postItems(list);
                });
    }

    /**
     * Replaces the items reference with the loaded list itself, so later inserts and removals act
     * on that object.
     */
    private void postItems(List newItems) {
        items = newItems;
        setValue(KEY_LIST, newItems);
    }

    public void cancelLoad() {
        // Does nothing if no load was ever started or the last one was already disposed.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    public boolean addFromUrl(String url) {
        // A null URL is rejected before any work is done.
        if (url == null) {
            return false;
        }
        // Lowercasing means the checks below and the stored domain ignore letter case.
        url = url.toLowerCase();
        // URLs without a fixed required substring are rejected.
        if (!url.contains(StringDecoder.decode(new byte[]{}, ""))) {
            return false;
        }
        // replaceAll treats its first argument as a regular expression and removes every match
        // from the whole string before the host is cut out.
        String host = url.replaceAll(StringDecoder.decode(new byte[]{}, ""), "");

        // Keep only the host: cut off the path and any user info
        int index = host.indexOf('/');
        if (index != -1) {
            host = host.substring(0, index);
        }
        index = host.indexOf('@');
        if (index != -1) {
            host = host.substring(index + 1);
        }
        // matches() needs the whole host to fit the pattern, not just a part of it.
        if (!Pattern.compile(StringDecoder.decode(new byte[]{}, "")).matcher(host).matches()) {
            return false;
        } else if (host.contains(StringDecoder.decode(new byte[]{}, ""))) {
            return false;
        } else if (host.length() > 3) {

            AcceleratedDomain domainItem = AcceleratedDomain.fromDomain(host);

            // just(1) emits once. saveItem runs on the io scheduler, and the step after observeOn
            // switches to the main thread so insertItem can touch items. The method returns true
            // before the save finishes, so true means the host was accepted, not that it was
            // stored. Neither the list nor the selection is checked for the same host.
            Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .doOnNext(i -> {
                        saveItem(domainItem, i);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> {
                        insertItem(domainItem);
                    })
                    .subscribe();

            return true;
        } else {
            return false;
        }
    }

    private void saveItem(AcceleratedDomain domainItem, Integer i) {
        AppDatabase db = AppDatabase.getInstance(getApplication().getApplicationContext());
        // The rowId from the insert is set before insertItem runs, so the item entering the list
        // already has the id that equality and selection depend on.
        domainItem.rowId = db.getAcceleratedDomainDao().insert(domainItem);
        // After storage, the host is added to ProxyManager and also sent with a fixed command
        // through sendToRelay.
        ProxyManager.getInstance().addHost(domainItem.domain);

        ProxyManager.getInstance().sendToRelay(StringDecoder.decode(new byte[]{}, ""), domainItem.domain);
    }

    private void insertItem(AcceleratedDomain domainItem) {
        // Index 0 and INSERT_TOP keep the in-memory list and the screen in the same order without
        // a full reload.
        items.add(0, domainItem);
        setValue(KEY_LIST, cn.uc.android.lib.valuebinding.event.ListEvent.of(ListEvent.INSERT_TOP, domainItem));
    }

    public void deleteSelected() {
        if (!selectedItems.isEmpty()) {
            // Copied so that clearing selectedItems below does not empty the list the background
            // deletion still reads.
            List<AcceleratedDomain> deletedItems = new ArrayList<>(selectedItems);
            Completable.fromAction(() -> {
                deleteSelectedFromDb(deletedItems);
            })
                    .subscribeOn(Schedulers.io())
                    .subscribe();

            // Memory is updated and the full list published right away, without waiting for the
            // database deletion to finish.
            items.removeAll(deletedItems);
            selectedItems.clear();
            setValue(KEY_LIST, items);
        }
    }

    private void deleteSelectedFromDb(List<AcceleratedDomain> deletedItems) {
        AppDatabase db = AppDatabase.getInstance(getApplication().getApplicationContext());
        // The rows are deleted first, then each deleted domain is removed from ProxyManager. Both
        // steps run on the io scheduler.
        db.getAcceleratedDomainDao().deleteAll(deletedItems);
        for (AcceleratedDomain domainItem : deletedItems) {
            ProxyManager.getInstance().removeHost(domainItem.domain);
        }
    }

    public int getItemCount() {
        return items.size();
    }

    public void selectItem(AcceleratedDomain domainItem) {
        // Nothing checks for an entry already present. Selecting an item twice stores two entries
        // and getSelectedCount counts both, while deselectItem removes only one.
        selectedItems.add(domainItem);
        setValue(KEY_LIST, cn.uc.android.lib.valuebinding.event.ListEvent.of(ListEvent.CHANGED, domainItem));
    }

    public boolean isSelected(AcceleratedDomain domainItem) {
        return selectedItems.contains(domainItem);
    }

    public void deselectItem(AcceleratedDomain domainItem) {
        selectedItems.remove(domainItem);
        setValue(KEY_LIST, cn.uc.android.lib.valuebinding.event.ListEvent.of(ListEvent.CHANGED, domainItem));
    }

    public void selectAll() {
        // Adds every item on top of whatever is already selected, then republishes the whole list
        // so each row redraws.
        selectedItems.addAll(items);
        setValue(KEY_LIST, items);
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void clearSelection() {
        // No value is published, so rows keep showing as selected until the list is published
        // again.
        selectedItems.clear();
    }
}
