/*
 * lays out a GridView whose header and footer rows span the full width above and below the adapter
 * items. setAdapter accepts only a HeaderFooterAdapter and, when headerViews or footerViews hold
 * any rows, installs a HeaderFooterWrapperAdapter that shares those two lists and maps every grid
 * position to a header row, a wrapped item, a padding cell or a footer row. onMeasure and
 * setNumColumns push the grid's resolved column count into the wrapper and notify its observers,
 * and getRowHeight measures one wrapped item so padding cells match its height.
 * ItemClickDispatcher subtracts the header positions before passing clicks on, so listeners see
 * wrapped item positions.
 */
package com.calvotor.style.daguerre.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

public class GridViewWithHeaderAndFooter extends GridView
{
    /**
     * the wrapper's getView calls setLeadingVisible with true when it returns a header row's
     * container and with false when it returns a footer row's container.
     */
    public static abstract class HeaderFooterAdapter extends BaseAdapter
    {
        /**
         * list adapter with header, footer and artificial leading/trailing rows that is
         * intended for use with {@link com.calvotor.style.daguerre.widget.GridViewWithHeaderAndFooter}.
         */

        public abstract void setLeadingVisible (boolean isVisible);

    }

    /**
     * positions run as headers times numColumns, then the wrapped count padded up to a whole row,
     * then footers times numColumns; for example 1 header, 5 items, 1 footer and 3 columns give 3
     * + 6 + 3 = 12 positions.
     */
    public static final class HeaderFooterWrapperAdapter implements WrapperListAdapter, Filterable
    {
        /**
         * implements actual adapter functionality under wrap around.
         * maps grid positions to header, footer and wrapped adapter positions.
         */

        public static final ArrayList<FixedViewInfo> EMPTY_LIST = new ArrayList<FixedViewInfo>();

        /**
         * the grid calls notifyChanged on this when only the column count changes, so the grid
         * re-reads counts even though the wrapped data is unchanged.
         */
        public final DataSetObservable dataSetObservable = new DataSetObservable();
        public final HeaderFooterAdapter wrappedAdapter;
        /**
         * checked once here, so getFilter can delegate without testing the type again.
         */
        public final boolean wrappedIsFilterable;
        public final ArrayList<FixedViewInfo> headerInfos, footerInfos;
        /**
         * true only when every header and every footer is enabled; it is computed once in the
         * constructor, so rows added to the shared lists later or enabled flags changed later are
         * not reflected.
         */
        public final boolean allItemsEnabled;

        /**
         * a constant true, so every branch guarded by it always runs.
         */
        public final boolean headerFooterEnabled = true;

        /**
         * every position mapping divides by this, so it must stay at least 1; the grid only
         * assigns it values of 1 or more.
         */
        public int numColumns = 1;
        /**
         * minimum height given to padding cells; -1 until the grid has measured a sample item.
         */
        public int rowHeight = -1;

        /**
         * wraps the user's HeaderFooterAdapter together with the header
         * and footer rows and maps all index requests from GridView to it.
         */

        public HeaderFooterWrapperAdapter (final ArrayList<FixedViewInfo> headerLayouts, final ArrayList<FixedViewInfo> footerLayouts, final HeaderFooterAdapter adapter)
        {
            super();
            wrappedAdapter = adapter;
            // the wrapped adapter is read without a null test in getPaddedWrappedCount and in
            // getView's header branch, so a null adapter only works where a caller checks it
            // first.
            wrappedIsFilterable = adapter instanceof Filterable;

            // a null list is replaced by the shared empty list so later size and get calls need no
            // null checks.
            if (headerLayouts == null)
            {
                headerInfos = EMPTY_LIST;
            }
            else
            {
                // the grid's own list is kept by reference, so rows added to it after construction
                // change getCount and the position mapping.
                headerInfos = headerLayouts;
            }

            if (footerLayouts == null)
            {
                footerInfos = EMPTY_LIST;
            }
            else
            {
                footerInfos = footerLayouts;
            }

            // one flag covers both lists; footers are scanned only while every header is still
            // enabled.
            boolean headersAllEnabled = true;
            for (FixedViewInfo header : headerInfos)
            {
                if (!header.enabled)
                {
                    headersAllEnabled = false;
                    break;
                }
            }

            if (headersAllEnabled)
            {
                for (FixedViewInfo footer : footerInfos)
                {
                    if (!footer.enabled)
                    {
                        headersAllEnabled = false;
                        break;
                    }
                }
            }
            allItemsEnabled = headersAllEnabled;
        }

        @Override
        public final boolean areAllItemsEnabled ()
        {
            // with more than one column the filler cells of header and footer rows are disabled,
            // so not all items can be enabled.
            return numColumns == 1 && allItemsEnabled && (wrappedAdapter == null || wrappedAdapter.areAllItemsEnabled());
        }

        /**
         * wrapped item count rounded up to the next multiple of numColumns.
         */

        public final int getPaddedWrappedCount ()
        {
            // for example 5 items in 3 columns give ceil(5 / 3) = 2 rows, so 6 cells; 0 items give
            // 0.
            int validCount = (int) (Math.ceil(wrappedAdapter.getCount() * 1f / numColumns) * numColumns);
            return validCount;
        }

        public final int getHeaderCount ()
        {
            return headerInfos.size();
        }

        @Override
        public final int getCount ()
        {
            int dataCount = 0;
            if (wrappedAdapter != null)
            {
                // for example 2 headers, 1 footer, 7 items and 3 columns give 9 + 9 = 18.
                dataCount = getPaddedWrappedCount() + ((footerInfos.size() + getHeaderCount()) * numColumns);
            }
            else
            {
                // with no wrapped adapter only the full-width header and footer rows count.
                dataCount = (footerInfos.size() + getHeaderCount()) * numColumns;
            }

            return dataCount;
        }

        @Override
        public final Filter getFilter ()
        {
            if (wrappedIsFilterable)
            {
                // filtering is delegated to the wrapped adapter; without one there is no filter.
                return ((Filterable)wrappedAdapter).getFilter();
            }
            else
            {
                return null;
            }
        }

        @Override
        public final Object getItem (final int index)
        {
            /*
             * calculate number of header entries which insert null spaces.
             */

            final int headerCount = getHeaderCount();
            final int adjustedHeaderCount = headerCount * numColumns;

            int totalPaddedWrappedCount = 0;

            Object retVal = null;

            if (index < adjustedHeaderCount)
            {
                // only the first cell of a header row maps to its data; the filler cells of the
                // row return null.
                if ((index % numColumns) == 0)
                {
                    // the row is index / numColumns, so with 3 columns index 3 is the first cell
                    // of header 1.
                    final FixedViewInfo info = headerInfos.get(index / numColumns);
                    retVal = info.data;
                }
            }
            else
            {
                final int newIndex = index - adjustedHeaderCount;
                if (wrappedAdapter != null)
                {
                    totalPaddedWrappedCount = getPaddedWrappedCount();
                    if (newIndex < totalPaddedWrappedCount)
                    {
                        if (newIndex < wrappedAdapter.getCount())
                        {
                            retVal = wrappedAdapter.getItem(newIndex);
                        }
                        // padding cells past the last wrapped item return null.
                        return retVal;
                    }
                }

                // with no wrapped adapter the padded count stays 0, so footers start right after
                // the headers.
                final int footerIndex = newIndex - totalPaddedWrappedCount;
                // as with headers, only a footer row's first cell carries its data.
                if ((footerIndex % numColumns) == 0)
                {
                    final FixedViewInfo info = footerInfos.get(footerIndex / numColumns);
                    retVal = info.data;
                }
            }

            return retVal;
        }

        @Override
        public final long getItemId (final int index)
        {
            final int headerCount = getHeaderCount();
            final int adjustedHeaderCount = headerCount * numColumns;

            // headers, padding cells and footers all get -1; only real wrapped items report the
            // wrapped adapter's id.
            if (wrappedAdapter != null)
            {
                if (index >= adjustedHeaderCount)
                {
                    final int newIndex = index - adjustedHeaderCount;
                    if (newIndex < wrappedAdapter.getCount())
                    {
                        return wrappedAdapter.getItemId(newIndex);
                    }
                }
            }

            return -1;
        }

        @Override
        public final int getItemViewType (final int index)
        {
            final int headerCount = getHeaderCount();
            final int adjustedHeaderCount = headerCount * numColumns;
            // wrapped types keep 0 to n-1, where n is the wrapped getViewTypeCount; header fillers
            // get n plus their row, padding cells n plus the header count, and footer fillers come
            // after those. With n = 1, one header, one footer and 3 columns that gives header
            // filler 1, padding 2, footer filler 3, matching getViewTypeCount of 4.
            final int adapterOffset = wrappedAdapter == null ? 0 : wrappedAdapter.getViewTypeCount() - 1;
            // the first cell of each header and footer row keeps -2, the value of
            // AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER, so the grid does not recycle those
            // container views.
            int typeVal = -2;

            if (headerFooterEnabled)
            {
                if (index < adjustedHeaderCount)
                {
                    if ((index % numColumns) != 0)
                    {
                        typeVal = (index / numColumns) + adapterOffset + 1;
                    }
                }
            }

            final int newIndex = index - adjustedHeaderCount;
            int totalPaddedCount = 0;

            if (wrappedAdapter != null)
            {
                totalPaddedCount = getPaddedWrappedCount();
                // header positions give a negative newIndex and are skipped here.
                if (newIndex >= 0 && newIndex < totalPaddedCount)
                {
                    if (newIndex < wrappedAdapter.getCount())
                    {
                        typeVal = wrappedAdapter.getItemViewType(newIndex);
                    }
                    else
                    {
                        if (headerFooterEnabled)
                        {
                            typeVal = headerInfos.size() + adapterOffset + 1;
                        }
                    }
                }
            }

            if (headerFooterEnabled)
            {
                final int footerIndex = newIndex - totalPaddedCount;
                // a negative footerIndex means the position lies in a header row or among the
                // wrapped cells.
                if (footerIndex >= 0 && footerIndex < getCount())
                {
                    if ((footerIndex % numColumns) != 0)
                    {
                        typeVal = (footerIndex / numColumns) + 1 + headerInfos.size() + adapterOffset + 1;
                    }
                }
            }

            return typeVal;
        }

        @Override
        public final View getView (final int index, final View cachedView, final ViewGroup parent)
        {
            /*
             * calculate number of header entries which insert null spaces.
             */

            View retView;

            final int headerCount = getHeaderCount();
            final int adjustedHeaderCount = headerCount * numColumns;

            int totalPaddedCount = 0;


            if (index < adjustedHeaderCount)
            {
                // the container is fetched before the column test because the filler cells copy
                // its height.
                final View headerContainer = headerInfos.get(index / numColumns).container;
                if ((index % numColumns) == 0)
                {
                    wrappedAdapter.setLeadingVisible (true);
                    return headerContainer;
                }

                // filler cells are plain Views, reused when the grid passes one back, kept
                // INVISIBLE so they take space without drawing.
                if (cachedView == null)
                {
                    retView = new View(parent.getContext());
                }
                else
                {
                    retView = cachedView;
                }
                retView.setVisibility(View.INVISIBLE);
                // giving fillers the container's height keeps the rest of the row as tall as the
                // header.
                retView.setMinimumHeight(headerContainer.getHeight());
                return retView;
            }

            final int newIndex = index - adjustedHeaderCount;

            if (wrappedAdapter != null)
            {
                totalPaddedCount = getPaddedWrappedCount();

                if (newIndex < totalPaddedCount)
                {
                    if (newIndex < wrappedAdapter.getCount())
                    {
                        // any recycled view that is not an ImageView, such as a filler View, is
                        // withheld, so the wrapped adapter builds a new one instead.
                        return wrappedAdapter.getView(newIndex, cachedView instanceof ImageView ? cachedView : null, parent);
                    }

                    if (cachedView == null)
                    {
                        retView = new View(parent.getContext());
                    }
                    else
                    {
                        retView = cachedView;
                    }
                    retView.setVisibility(View.INVISIBLE);
                    // padding cells take the measured item height so a short last row keeps a
                    // uniform height.
                    retView.setMinimumHeight(rowHeight);
                    return retView;
                }
            }

            // with no wrapped adapter the padded count stays 0 and footers follow the headers
            // directly.
            final int footerIndex = newIndex - totalPaddedCount;
            if (footerIndex >= getCount())
            {
                throw new ArrayIndexOutOfBoundsException(index);
            }

            final View footerContainer = footerInfos.get(footerIndex / numColumns).container;
            // testing index here gives the same column as footerIndex, because the header cells
            // and the padded count are both whole multiples of numColumns.
            if ((index % numColumns) == 0)
            {
                if (wrappedAdapter != null)
                {
                    wrappedAdapter.setLeadingVisible(false);
                }
                return footerContainer;
            }

            if (cachedView == null)
            {
                retView = new View(parent.getContext());
            }
            else
            {
                retView = cachedView;
            }
            retView.setVisibility(View.INVISIBLE);
            retView.setMinimumHeight(footerContainer.getHeight());

            return retView;
        }

        @Override
        public final int getViewTypeCount ()
        {
            int typeCount = wrappedAdapter == null ? 1 : wrappedAdapter.getViewTypeCount();
            if (headerFooterEnabled)
            {
                // one extra type per header and per footer row for their filler cells, plus one
                // shared type for padding cells.
                typeCount += headerInfos.size() + footerInfos.size() + 1;
            }

            return typeCount;
        }

        @Override
        public final ListAdapter getWrappedAdapter ()
        {
            return wrappedAdapter;
        }

        @Override
        public final boolean hasStableIds ()
        {
            // without a wrapped adapter, ids are reported as not stable.
            return wrappedAdapter != null && wrappedAdapter.hasStableIds();
        }

        @Override
        public final boolean isEmpty ()
        {
            // headers and footers are ignored, so the grid counts as empty whenever the wrapped
            // adapter is.
            return wrappedAdapter == null || wrappedAdapter.isEmpty();
        }

        @Override
        public final boolean isEnabled (final int index)
        {
            final int headerCount = getHeaderCount();
            final int adjustedHeaderCount = headerCount * numColumns;
            boolean isEnabled = false;

            if (index < adjustedHeaderCount)
            {
                if ((index % numColumns) == 0)
                {
                    // a header row's first cell follows its enabled flag; its filler cells are
                    // always disabled.
                    isEnabled = headerInfos.get(index / numColumns).enabled;
                }
                return isEnabled;
            }

            final int newIndex = index - adjustedHeaderCount;

            int totalPaddedCount = 0;

            if (wrappedAdapter != null)
            {
                totalPaddedCount = getPaddedWrappedCount();
                if (newIndex < totalPaddedCount)
                {
                    // padding cells are never enabled.
                    isEnabled = newIndex >= wrappedAdapter.getCount() ? false : wrappedAdapter.isEnabled(newIndex);
                    return isEnabled;
                }
            }

            final int footerIndex = newIndex - totalPaddedCount;
            if ((footerIndex % numColumns) == 0)
            {
                final FixedViewInfo info = footerInfos.get(footerIndex / numColumns);
                isEnabled = info.enabled;
            }
            else
            {
                isEnabled = false;
            }

            return isEnabled;
        }

        @Override
        public final void registerDataSetObserver (final DataSetObserver observer)
        {
            // the observer goes both to this adapter's own observable, for column changes, and to
            // the wrapped adapter, for data changes.
            dataSetObservable.registerObserver(observer);
            if (wrappedAdapter != null)
            {
                wrappedAdapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public final void unregisterDataSetObserver (final DataSetObserver observer)
        {
            // removal mirrors registration so the observer is dropped from both sources.
            dataSetObservable.unregisterObserver(observer);
            if (wrappedAdapter != null)
            {
                wrappedAdapter.unregisterDataSetObserver(observer);
            }
        }

    }

    public static final int UNUSED_ZERO = 0;

    /**
     * one header or footer row: container is what getView returns for the row's first cell, data
     * is what getItem returns there, and enabled is what isEnabled reports.
     */
    public static final class FixedViewInfo
    {
        public ItemContainerLayout container;
        public View view;
        public Object data;
        public boolean enabled;
    }

    public final class ItemClickDispatcher implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
    {
        /**
         * list element click handler translates click to preserve
         * header list element positioning.
         */

        @Override
        public final void onItemClick (final AdapterView<?> parent, final View view, final int position, final long id)
        {
            if ((mOnItemClickListener != null))
            {
                final int headerViewsCount = getHeaderViewCount();
                // for example 1 header and 3 columns turn position 5 into 2; taps on header cells
                // come out negative and are dropped.
                final int adjustedPosition = position - (getNumColumnsOf (GridViewWithHeaderAndFooter.this) * headerViewsCount);
                if (adjustedPosition >= 0)
                {
                    mOnItemClickListener.onItemClick (parent, view, adjustedPosition, id);
                }
            }
        }

        @Override
        public final boolean onItemLongClick (final AdapterView<?> parent, final View view, final int position, final long id)
        {
            if ((mOnItemLongClickListener != null))
            {
                final int headerViewsCount = getHeaderViewCount();
                final int adjustedPosition = position - (getNumColumnsOf (GridViewWithHeaderAndFooter.this) * headerViewsCount);
                if (adjustedPosition >= 0)
                {
                    mOnItemLongClickListener.onItemLongClick (parent, view, adjustedPosition, id);
                }
            }

            // the long click is reported as consumed even when no listener is set.
            return true;
        }
    }

    public final class ItemContainerLayout extends FrameLayout
    {
        /**
         * container for header and footer views that spans the full grid width.
         */

        public ItemContainerLayout (final Context context)
        {
            super(context);
        }

        @Override
        public final void onLayout (final boolean changed, final int left, final int top, final int right, final int bottom)
        {
            final int gridLayoutPaddingLeft = GridViewWithHeaderAndFooter.this.getPaddingLeft();
            int paddingLeft = gridLayoutPaddingLeft;
            final int padding = getPaddingLeft();
            paddingLeft += padding;
            // shifts the container so its left edge lands at the grid's left padding plus its own
            // padding, whatever left edge the grid gave the first-column cell.
            if (paddingLeft != left)
            {
                offsetLeftAndRight(paddingLeft - left);
            }

            super.onLayout(changed, left, top, right, bottom);
        }

        @Override
        public final void onMeasure (final int widthMeasureSpec, final int heightMeasureSpec)
        {
            final GridViewWithHeaderAndFooter containerSize = GridViewWithHeaderAndFooter.this;
            // for example a grid measured 1080 wide with 16 padding each side gives 1048, spanning
            // every column instead of one cell; the incoming spec mode is kept.
            final int desiredWidth = (containerSize.getMeasuredWidth()) - containerSize.getPaddingLeft() - containerSize.getPaddingRight();

            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);

            final int correctedWidthSpec = MeasureSpec.makeMeasureSpec(desiredWidth, widthSpecMode);

            super.onMeasure(correctedWidthSpec, heightMeasureSpec);
        }
    }

    /**
     * both lists are handed to the wrapper by reference, so the wrapper sees rows added to them
     * later.
     */
    public final ArrayList<FixedViewInfo> headerViews = new ArrayList<>();
    public final ArrayList<FixedViewInfo> footerViews = new ArrayList<>();
    /**
     * reused as the recycled view the next time a row is measured; released in
     * onDetachedFromWindow.
     */
    public View rowMeasureView = null;
    /**
     * once positive it is returned by getRowHeight from then on.
     */
    public int cachedRowHeight = -1;

    public HeaderFooterAdapter originalAdapter;

    /**
     * created on first use; one instance serves both click and long click.
     */
    public ItemClickDispatcher itemClickHandler;
    /**
     * the caller's listeners, which receive positions with the header cells already subtracted.
     */
    public OnItemClickListener mOnItemClickListener;
    public OnItemLongClickListener mOnItemLongClickListener;

    public static int getNumColumnsOf (final GridViewWithHeaderAndFooter grid)
    {
        return grid.getNumColumnsCompatible();
    }

    private int getColumnWidthCompatible ()
    {
        int columnWidth = super.getColumnWidth();

        return columnWidth;
    }

    private ItemClickDispatcher getItemClickHandler ()
    {
        if (itemClickHandler == null)
        {
            itemClickHandler = new ItemClickDispatcher();
        }

        return itemClickHandler;
    }

    private int getNumColumnsCompatible ()
    {
        return super.getNumColumns();
    }

    public int getFooterViewCount ()
    {
        return footerViews.size();
    }

    public int getHeaderViewCount ()
    {
        return headerViews.size();
    }

    @Override
    public int getHorizontalSpacing ()
    {
        int horizontalSpacing = 0;
        // if the platform getter throws, 0 is returned.
        try
        {
            horizontalSpacing = super.getHorizontalSpacing();
        }
        catch (Exception exception)
        {

        }
        return horizontalSpacing;
    }

    public ListAdapter getOriginalAdapter ()
    {
        return originalAdapter;
    }

    public int getRowHeight ()
    {
        /**
         * calculate row height from presumed adapter if already set or return cached height.
         */

        int rowHeight = -1;

        if (cachedRowHeight > 0)
        {
            rowHeight = cachedRowHeight;
        }
        else
        {
            final ListAdapter adapter = getAdapter();
            final int numColumns = getNumColumnsCompatible();

            // measuring needs at least one cell past the header and footer rows; the first such
            // cell is the first wrapped item or a padding cell.
            if (adapter != null && adapter.getCount() > (headerViews.size() + footerViews.size()) * numColumns)
            {
                /* skip header rows */

                final int columnWidth = getColumnWidthCompatible();

                // for example 2 headers and 3 columns give index 6, the first cell after the
                // header rows.
                final int index = headerViews.size() * numColumns;
                final View sampleView = getAdapter().getView(index, rowMeasureView, this);

                /* verify sample view has layout params and set if not */

                AbsListView.LayoutParams params = (AbsListView.LayoutParams) sampleView.getLayoutParams();
                if (params == null)
                {
                    // a view with no layout params gets match-parent width, wrap-content height
                    // and view type 0 so it can be measured.
                    params = new AbsListView.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                    sampleView.setLayoutParams(params);
                }

                /* calculate correct height allowed for view in grid */

                final int heightSpec = getChildMeasureSpec (MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.height);
                final int widthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
                // width is the exact column width, resolved against the view's width param.
                final int widthSpecCorrected = getChildMeasureSpec (widthSpec, 0, params.width);

                /* measure sample row with allowed heights and columm  */

                sampleView.measure(widthSpecCorrected, heightSpec);

                rowMeasureView = sampleView;
                rowHeight = sampleView.getMeasuredHeight();

                cachedRowHeight = rowHeight;
            }
        }

        return rowHeight;
    }

    @Override
    public int getVerticalSpacing ()
    {
        int verticalSpacing = 0;
        try
        {
            verticalSpacing = super.getVerticalSpacing();
        }
        catch (Exception exception)
        {

        }
        return verticalSpacing;
    }

    @Override
    public final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // drops the sample view on detach; cachedRowHeight is kept.
        rowMeasureView = null;
    }

    @Override
    public final void onMeasure (final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // the platform measure runs first so that it has resolved the column count before it is
        // read.
        super.onMeasure (widthMeasureSpec, heightMeasureSpec);

        final ListAdapter adapter = getAdapter();

        if (adapter != null && adapter instanceof HeaderFooterWrapperAdapter)
        {
            final HeaderFooterWrapperAdapter wrapper = (HeaderFooterWrapperAdapter) adapter;
            final int numColumns = getNumColumnsCompatible();
            if (numColumns < 1)
            {
                // column count not resolved yet, keep the current one
            }
            else if (wrapper.numColumns != numColumns)
            {
                wrapper.numColumns = numColumns;
                // counts and mapping depend on the column count, so observers must re-read them.
                wrapper.dataSetObservable.notifyChanged();
            }

            // updated on every measure, since setAdapter may run before a row height can be
            // measured.
            wrapper.rowHeight = getRowHeight();
        }
    }

    /**
     * every call is ignored, so clipping changes only through setClipChildrenSupper, which always
     * passes false.
     */
    @Override
    public void setClipChildren (final boolean clipChildren)
    {

    }

    public void setClipChildrenSupper (final boolean clipChildren)
    {
        super.setClipChildren (false);
    }

    @Override
    public void setNumColumns (final int numColumns)
    {
        // the platform value is set first, then mirrored into the wrapper; values below 1 leave
        // the wrapper as it is.
        super.setNumColumns(numColumns);

        final ListAdapter adapter = getAdapter();
        if (adapter != null && adapter instanceof HeaderFooterWrapperAdapter)
        {
            final HeaderFooterWrapperAdapter wrapper = (HeaderFooterWrapperAdapter) adapter;
            if (numColumns < 1)
            {
                // column count not resolved yet, keep the current one
            }
            else if (wrapper.numColumns != numColumns)
            {
                wrapper.numColumns = numColumns;
                wrapper.dataSetObservable.notifyChanged();
            }
        }
    }

    @Override
    public void setOnItemClickListener (OnItemClickListener itemClickListener)
    {
        // the caller's listener is stored and the dispatcher installed in its place, so the
        // dispatcher can shift positions.
        mOnItemClickListener = itemClickListener;
        super.setOnItemClickListener(getItemClickHandler());
    }

    @Override
    public void setOnItemLongClickListener (OnItemLongClickListener itemLongClickListener)
    {
        mOnItemLongClickListener = itemLongClickListener;
        super.setOnItemLongClickListener(getItemClickHandler());
    }

    @Override
    public void setAdapter (ListAdapter adapter)
    {
        /**
         * make or wrap adapter so we can handle added headers and footers.
         */

        if (adapter != null && !(adapter instanceof HeaderFooterAdapter))
        {
            throw new IllegalArgumentException("adapter must sub class of HeaderFooterAdapter");
        }

        // kept unwrapped so getOriginalAdapter can return it even when a wrapper is installed.
        originalAdapter = (HeaderFooterAdapter) adapter;

        final int headerViewCount = headerViews.size();
        final int footerViewCount = footerViews.size();
        // without any header or footer rows the adapter is installed unwrapped, and rows added
        // afterwards take effect only after another setAdapter call.
        if (adapter != null && (headerViewCount > 0 || footerViewCount > 0))
        {
            final HeaderFooterWrapperAdapter wrappingAdapter = new HeaderFooterWrapperAdapter(headerViews, footerViews, originalAdapter);
            final int numColumns = getNumColumnsCompatible();
            // with one column or an unresolved count the wrapper keeps its default of 1 until
            // onMeasure updates it; nothing is registered on the new wrapper yet, so its notify
            // reaches no observer.
            if (numColumns > 1)                         // set column count if already explicitly set
            {
                if (numColumns < 1)
                {
                    // column count not resolved yet, keep the current one
                }
                else if (wrappingAdapter.numColumns != numColumns)
                {
                    wrappingAdapter.numColumns = numColumns;
                    wrappingAdapter.dataSetObservable.notifyChanged();
                }
            }

            // this runs before super.setAdapter, so getRowHeight works from a cached height or the
            // previously installed adapter; onMeasure refreshes the value later.
            wrappingAdapter.rowHeight = getRowHeight();

            super.setAdapter(wrappingAdapter);
        }
        else
        {
            super.setAdapter(adapter);
        }
    }

    public GridViewWithHeaderAndFooter (final Context context)
    {
        super(context);
    }

    public GridViewWithHeaderAndFooter (final Context context, final AttributeSet attributeSet)
    {
        super (context, attributeSet);
    }

    public GridViewWithHeaderAndFooter (final Context context, final AttributeSet attributeSet, final int defStyle)
    {
        super (context, attributeSet, defStyle);
    }
}
