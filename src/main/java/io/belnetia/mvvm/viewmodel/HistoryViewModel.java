package io.belnetia.mvvm.viewmodel;

import android.app.Application;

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

public class HistoryViewModel extends cn.uc.android.lib.valuebinding.model.AndroidValueModel {

    public static final String KEY_LIST = StringDecoder.decode(new byte[]{}, "");

    private List<AcceleratedDomain> items;
    private List<AcceleratedDomain> selectedItems;
    private Disposable loadDisposable;

    public HistoryViewModel(Application application) {
        super(application);
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
    }

    public void loadItems() {

        AppDatabase db = AppDatabase.getInstance(getApplication().getApplicationContext());
        loadDisposable = db.getAcceleratedDomainDao()
                .getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( list -> {
                    postItems(list);
                });
    }

    private void postItems(List newItems) {
        items = newItems;
        setValue(KEY_LIST, newItems);
    }

    public void cancelLoad() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    public boolean addFromUrl(String str) {
        if (str == null) {
            return false;
        }
        str = str.toLowerCase();
        if (!str.contains(StringDecoder.decode(new byte[]{}, ""))) {
            return false;
        }
        String replaceAll = str.replaceAll(StringDecoder.decode(new byte[]{}, ""), "");

        // Keep only the host: cut off the path and any user info
        int indexOf = replaceAll.indexOf('/');
        if (indexOf != -1) {
            replaceAll = replaceAll.substring(0, indexOf);
        }
        indexOf = replaceAll.indexOf('@');
        if (indexOf != -1) {
            replaceAll = replaceAll.substring(indexOf + 1);
        }
        if (!Pattern.compile(StringDecoder.decode(new byte[]{}, "")).matcher(replaceAll).matches()) {
            return false;
        } else if (replaceAll.contains(StringDecoder.decode(new byte[]{}, ""))) {
            return false;
        } else if (replaceAll.length() > 3) {

            AcceleratedDomain keywordItem = AcceleratedDomain.fromDomain(replaceAll);

            Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .doOnNext((io.reactivex.functions.Consumer<Integer>) i -> {
                        saveItem(keywordItem, i);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> {
                        insertItem(keywordItem);
                    })
                    .subscribe();

            return true;
        } else {
            return false;
        }
    }

    private void saveItem(AcceleratedDomain keywordItem, Integer i) {
        AppDatabase db = AppDatabase.getInstance(getApplication().getApplicationContext());
        keywordItem.rowId = db.getAcceleratedDomainDao().insert(keywordItem);
        ProxyManager.getInstance().addHost(keywordItem.domain);

        ProxyManager.getInstance().sendToRelay(StringDecoder.decode(new byte[]{}, ""), keywordItem.domain);
    }

    private void insertItem(AcceleratedDomain keywordItem) {
        items.add(0, keywordItem);
        setValue(KEY_LIST, cn.uc.android.lib.valuebinding.event.ListEvent.of(0, keywordItem));
    }

    public void deleteSelected() {
        if (!selectedItems.isEmpty()) {
            List<AcceleratedDomain> deletedItems = new ArrayList<>(selectedItems);
            Completable.fromAction(() -> {
                deleteSelectedFromDb(deletedItems);
            })
                    .subscribeOn(Schedulers.io())
                    .subscribe();

            items.removeAll(deletedItems);
            selectedItems.clear();
            setValue(KEY_LIST, items);
        }
    }

    private void deleteSelectedFromDb(List<AcceleratedDomain> deletedItems) {
        AppDatabase db = AppDatabase.getInstance(getApplication().getApplicationContext());
        db.getAcceleratedDomainDao().deleteAll(deletedItems);
        for (AcceleratedDomain keywordItem : deletedItems) {
            ProxyManager.getInstance().removeHost(keywordItem.domain);
        }
    }

    public int getItemCount() {
        return items.size();
    }

    public void selectItem(AcceleratedDomain keywordItem) {
        selectedItems.add(keywordItem);
        setValue(KEY_LIST, cn.uc.android.lib.valuebinding.event.ListEvent.of(4, keywordItem));
    }

    public boolean isSelected(AcceleratedDomain keywordItem) {
        return selectedItems.contains(keywordItem);
    }

    public void deselectItem(AcceleratedDomain keywordItem) {
        selectedItems.remove(keywordItem);
        setValue(KEY_LIST, cn.uc.android.lib.valuebinding.event.ListEvent.of(4, keywordItem));
    }

    public void selectAll() {
        selectedItems.addAll(items);
        setValue(KEY_LIST, items);
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void clearSelection() {
        selectedItems.clear();
    }
}
