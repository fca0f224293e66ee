/*
 * Lists the domains held by AcceleratedDomainViewModel in a RecyclerView, with a header row
 * holding the network acceleration checkbox. A long press enters edit mode. In edit mode taps
 * toggle selection and the toolbar shows the selected count, and the delete button removes the
 * selection after confirmation. The delete-all menu item works in or out of edit mode. The
 * checkbox only records the wanted state; onPause starts or stops the proxy to match it.
 * bindDomainItem reads editMode, so every change to it is followed by a full adapter refresh
 * inside setEditMode.
 */
package io.belnetia.mvvm.view;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.StringDecoder;

import cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter;
import io.belnetia.R;
import io.belnetia.common.ui.ActionButton;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.db.history.AcceleratedDomain;
import io.belnetia.mvvm.view.base.BaseStatefulFragment;
import io.belnetia.mvvm.viewmodel.AcceleratedDomainViewModel;

/**
 * Lists the accelerated website domains and lets users add or delete them and toggle network acceleration.
 */

@cn.uc.android.lib.easyfragment.annotation.FragmentContentLayout(layout = R.layout.layout_accelerated_domain_list,
        container = R.id.easyfragment_layout_content_container)
public class AcceleratedDomainListFragment extends BaseStatefulFragment<AcceleratedDomainViewModel> implements View.OnClickListener {
    @cn.uc.android.lib.easyfragment.annotation.BindView(R.id.rv_list)
    private RecyclerView domainList;
    @cn.uc.android.lib.easyfragment.annotation.BindView(R.id.layout_desc)
    private View descLayout;
    @cn.uc.android.lib.easyfragment.annotation.BindView(R.id.tv_answer)
    private TextView answerText;
    /**
     * Lives in the header row inflated in onViewCreated, not in the fragment layout; onPause
     * compares its checked state with the proxy's real state.
     */
    private CheckBox accelerationCheckBox;
    /**
     * While true, rows show their checkboxes, taps toggle selection, and back leaves edit mode
     * instead of the screen.
     */
    private boolean editMode;
    /**
     * Built in setupDeleteButton and kept hidden until edit mode starts.
     */
    private ActionButton deleteButton;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        setToolbarTitle(getString(R.string.acc_websites));
        showContent();
        getViewModel().loadItems();
        // The button must exist before any long press, since setEditMode changes its visibility.
        setupDeleteButton();
        setupMenu();
        setToolbarNavigation(R.drawable.ic_arrow_back_white_24dp, this::onBackClick);

        // The root is passed only for layout parameters (attach is false); the adapter adds the
        // view as a header. Clicks on the row and on the checkbox both reach onClick.
        final View netAccelSettingLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_network_acceleration_setting,
                (ViewGroup) getView(), false);
        netAccelSettingLayout.setOnClickListener(this);
        accelerationCheckBox = (CheckBox) netAccelSettingLayout.findViewById(R.id.cb_enable_network_acceleration);
        accelerationCheckBox.setOnClickListener(this);
        // The checkbox starts at the proxy's current state, so leaving without touching it makes
        // onPause do nothing.
        boolean proxyServerActive = ProxyManager.getInstance().isProxyServerActive();
        accelerationCheckBox.setChecked(proxyServerActive);
        // Rows are keyed by rowId through getItemKey and bound by bindDomainItem, which depends on
        // editMode.
        RecyclerAdapter adapter = new RecyclerAdapter.Builder()
                .recyclerView(domainList)
                .headerView(netAccelSettingLayout, true)
                .layoutManager(new FixBugLinearLayoutManager(getContext()))
                .itemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL))
                .itemKey(AcceleratedDomainListFragment::getItemKey)
                .onItemClick(this::onItemClick)
                .onItemLongClick(this::onItemLongClick)
                .<AcceleratedDomain>itemLayout(R.layout.layout_domain_item, null, (recyclerView, holder, item, idx)
                        -> bindDomainItem(recyclerView, holder, item, idx))
                .build();

        // Each list value delivered for this key goes to bindDomainList, which also switches the
        // empty-state description.
        bindValue(StringDecoder.decode(new byte[]{}, ""), items -> bindDomainList(adapter, items));
        setViewClickListener(R.id.fab_add_domain, view -> showAddDomainDialog(view));
    }

    private void setupMenu() {
        setToolbarMenu(R.menu.menu_download_action, menuItem -> {
            // With an empty list it returns true and shows no dialog; the dialog branch falls
            // through to return false.
            if (menuItem.getItemId() == R.id.mi_delete_all) {
                if (getViewModel().getItemCount() <= 0) {
                    return true;
                }
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.delete)
                        .setMessage(R.string.delete_all_website_addresses)
                        .setPositiveButton(R.string.delete, (dialog, which) -> {
                            // Delete-all reuses the selection path: every item is selected, then
                            // the selection is deleted.
                            getViewModel().selectAll();
                            getViewModel().deleteSelected();
                            dialog.cancel();
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            dialog.cancel();
                        })
                        .create()
                        .show();
            }
            return false;
        });
    }

    private void setupDeleteButton() {
        deleteButton = new ActionButton(getToolbar(), R.drawable.ic_delete_white_24dp, true, this::onDeleteClick);
        deleteButton.setVisibility(View.GONE);
    }

    private void onBackClick(View view) {
        close(true);
    }

    /**
     * Uses the row id, so two entries with the same domain text still get distinct keys.
     */
    private static String getItemKey(AcceleratedDomain item) {
        return String.valueOf(item.rowId);
    }

    private void onDeleteClick(View view) {
        // With nothing selected, only a toast is shown and edit mode stays on.
        if (getViewModel().getSelectedCount() == 0) {
            Toast.makeText(getContext(), getString(R.string.select_at_least_one_item), Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_selected_website_addresses)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    getViewModel().deleteSelected();
                    // Edit mode ends only after a confirmed delete; Cancel keeps the selection and
                    // the mode.
                    setEditMode(false);
                    dialog.cancel();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.cancel();
                })
                .create()
                .show();
    }

    /**
     * Rebinds every row because checkbox visibility depends on editMode. The title becomes the
     * count plus the selected label, e.g. "3 selected" with three items picked, or the screen
     * title when leaving.
     */
    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        domainList.getAdapter().notifyDataSetChanged();
        setToolbarTitle(editMode ? getViewModel().getSelectedCount() + " " + getString(R.string.selected)
                : getString(R.string.acc_websites));
    }

    /**
     * Visibility is set in both branches because a recycled row keeps whatever its last bind left.
     */
    private void bindDomainItem(RecyclerView recyclerView, RecyclerAdapter.DataHolder holder, AcceleratedDomain item, int idx) {
        holder.setValue(R.id.tv_domain, item.domain);
        if (editMode) {
            holder.findView(R.id.cb_domain_item)
                    .setVisibility(View.VISIBLE);
            holder.setValue(R.id.cb_domain_item, getViewModel().isSelected(item));
        } else {
            holder.findView(R.id.cb_domain_item).setVisibility(View.GONE);
        }
    }

    /**
     * The empty check uses the view model's count rather than items. At zero the description is
     * shown and two decoded keywords are bolded in the answer text; any count above zero hides it.
     */
    private void bindDomainList(RecyclerAdapter adapter, Object items) {
        adapter.setValue(items);
        int itemCount = getViewModel().getItemCount();
        descLayout.setVisibility(itemCount > 0 ? View.GONE : View.VISIBLE);
        if (itemCount == 0) {
            highlightItems(new String[]{StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, "")});
        }
    }

    /**
     * Outside edit mode a plain tap does nothing, since toggleDomainSelection returns early.
     */
    private void onItemClick(View view, AcceleratedDomain item, int idx) {
        toggleDomainSelection(item);
    }

    /**
     * Always reports the long press as handled.
     */
    private boolean onItemLongClick(View view, AcceleratedDomain item, int idx) {
        return selectDomain(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a running proxy that is unchecked and starts a stopped one that is checked. When
        // the two already agree no call is made, so repeated pauses are harmless.
        if (ProxyManager.getInstance().isProxyServerActive() && !accelerationCheckBox.isChecked()) {
            ProxyManager.getInstance().stop();
        }
        else if (!ProxyManager.getInstance().isProxyServerActive() && accelerationCheckBox.isChecked()) {
            ProxyManager.getInstance().start();
        }

    }

    @Override
    public boolean onBackPressed() {
        // In edit mode back only clears the selection and leaves the mode, consuming the event.
        if (editMode) {
            getViewModel().clearSelection();
            setEditMode(false);
            return true;
        }

        // Pending loading is cancelled before the base class handles back.
        getViewModel().cancelLoad();
        return super.onBackPressed();
    }


    /**
     * setEditMode sets the title before the item is added, so it is set again here to include the
     * new item.
     */
    private boolean selectDomain(AcceleratedDomain item) {
        if (!editMode) {
            setEditMode(true);
        }
        getViewModel().selectItem(item);
        setToolbarTitle(getViewModel().getSelectedCount() + " " + getString(R.string.selected));
        return true;
    }

    /**
     * Acts only in edit mode and flips the item's membership, e.g. tapping a selected row with 2
     * selected leaves 1.
     */
    private void toggleDomainSelection(AcceleratedDomain item) {
        if (!editMode) {
            return;
        }

        if (getViewModel().isSelected(item)) {
            getViewModel().deselectItem(item);
        } else {
            getViewModel().selectItem(item);
        }

        setToolbarTitle(getViewModel().getSelectedCount() + " " + getString(R.string.selected));
    }

    private void showAddDomainDialog(View view) {
        final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_add_domain, (ViewGroup) getView(), false);
        // Not cancelable, so an outside tap can't dismiss it. The dialog closes after Add whether
        // or not addFromUrl accepted the text.
        final AlertDialog addDialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setTitle(R.string.add_website_addr)
                .setCancelable(false)
                .setPositiveButton(R.string.add, (dialog, which) -> {
                    String url = ((EditText) dialogView.findViewById(R.id.et_domain)).getText().toString();
                    boolean result = getViewModel().addFromUrl(url);
                    if (!result) {
                        // On a false result, the toast shows decoded text followed by the raw
                        // input.
                        Toast.makeText(getContext(), StringDecoder.decode(new byte[]{}, "") + url, Toast.LENGTH_SHORT).show();
                    }

                    dialog.cancel();
                })
                .setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.cancel())
                .create();

        // Asks for the soft keyboard when the window appears so the field can be typed into at
        // once; it must be set before show.
        addDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        addDialog.show();
    }

    /**
     * Bolds only the first occurrence of each keyword in the current answer text and skips any
     * that are not found. For "Add a site" and "site", pos is 6 and characters 6 to 10 become
     * bold.
     */
    private void highlightItems(String[] keywords) {
        String text = answerText.getText().toString();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

        for (String item : keywords) {
            int pos = text.indexOf(item);
            if (pos != -1) {
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + item.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        answerText.setText(spannableStringBuilder);
    }

    @Override
    public void onClick(View v) {
        // Only the header row's id toggles the box. A click on the checkbox also lands here, but
        // the box has already toggled itself, so nothing more happens.
        if (v.getId() == R.id.layout_network_acceleration_setting) {
            this.accelerationCheckBox.setChecked(!this.accelerationCheckBox.isChecked());
        }
    }
}
