/*
 * Shows a subscription promo screen: a three-page image pager with a matching caption and page
 * dots, an auto-scroller that pages back and forth, and two plan buttons priced from RevenueCat
 * products. onCreate only inflates the layout and records the launch extras, while initViews wires
 * the click listeners, the pager and the product request. onResume starts the two-second
 * auto-scroll timer and onPause cancels it. Each page selection cancels and re-posts the timer, so
 * scrolling keeps going without the runnable posting itself.
 */
package com.calvotor.style.daguerre.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.interfaces.GetStoreProductsCallback;
import com.revenuecat.purchases.models.Price;
import com.calvotor.inframe1.R;

import listener.DialogDismissListener;
import listener.PromoClickListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ProPromoActivity extends BaseActivity {
    /**
     * Page images in pager order; the length also sets the adapter's item count.
     */
    public static final int[] promoImages = {
            R.drawable.pro_intro_1,
            R.drawable.pro_intro_2,
            R.drawable.pro_intro_3
    };

    /**
     * Captions indexed by the same pager position as promoImages, so both arrays must have the
     * same length or onPageSelected goes out of bounds.
     */
    public static final int[] promoComments = new int[]{
            R.string.pro_comment_1,
            R.string.pro_comment_2,
            R.string.pro_comment_3
    };

    /**
     * Created while the activity is constructed on the main thread, so autoScroller runs on the
     * main looper and may touch views.
     */
    public final Handler handler = new Handler();

    public TextView commentView;
    public LinearLayout pageControl;
    public ViewPager2 pager;

    /**
     * Holds the "type" extra (null when absent) and the "index" extra (-1 when absent), read in
     * onCreate.
     */
    public Pair<String, Integer> launchParams;

    public static final class PromoImageViewHolder extends RecyclerView.ViewHolder {
        public PromoImageViewHolder(@NonNull AppCompatImageView v) {
            super(v);
        }
    }

    public static final class PromoImageAdapter extends RecyclerView.Adapter<PromoImageViewHolder> {
        public final Activity hostActivity;

        public PromoImageAdapter(Activity activity) {
            hostActivity = activity;
        }

        @NonNull
        @Override
        public PromoImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Pages are built in code. ViewPager2 requires each page to fill the pager, so the
            // MATCH_PARENT layout params are required, not cosmetic.
            AppCompatImageView img = new AppCompatImageView(hostActivity);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.MATCH_PARENT));
            return new PromoImageViewHolder(img);
        }

        @Override
        public void onBindViewHolder(@NonNull PromoImageViewHolder holder, int position) {
            ((AppCompatImageView) (holder.itemView)).setImageResource(promoImages[position]);
            // Tags the view with its page position so code holding only the view can tell which
            // page it shows.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return promoImages.length;
        }
    }

    @Override
    public final void initViews() {
        findViewById(R.id.close_button).setOnClickListener(new PromoClickListener(this, 0));
        findViewById(R.id.pro_sub_action).setOnClickListener(new PromoClickListener(this, 1));
        findViewById(R.id.terms_of_use).setOnClickListener(new PromoClickListener(this, 2));
        findViewById(R.id.privacy_policy).setOnClickListener(new PromoClickListener(this, 3));

        commentView = findViewById(R.id.view_pager_comment);
        // Shows page 0's caption straight away, before any page-change callback has fired.
        commentView.setText(promoComments[0]);

        pageControl = findViewById(R.id.page_control);
        pager = findViewById(R.id.view_pager);

        PromoImageAdapter adapter = new PromoImageAdapter(this);
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                commentView.setText(promoComments[position]);

                // Enables only the dot whose index equals the selected page. Any extra dots stay
                // disabled, and a missing dot simply leaves that page without an indicator.
                for (int i = 0; i < pageControl.getChildCount(); ++i) {
                    pageControl.getChildAt(i).setEnabled(i == position);
                }

                // Cancelling before re-posting gives each page a full 2000 ms, whether it was
                // reached by a swipe or by autoScroller.
                handler.removeCallbacks(autoScroller);
                handler.postDelayed(autoScroller, 2000L);
            }
        });

        RadioButton monthlyBtn = findViewById(R.id.monthly_plan);
        RadioButton annualBtn = findViewById(R.id.annual_plan);

        // Product ids are requested without the part after ':', but matched against the full id.
        String monthlySub = getString(R.string.pro_sub_sku_monthly);
        String annualSub = getString(R.string.pro_sub_sku_annual);
        // Each id must contain ':'. Otherwise indexOf returns -1 and substring(0, -1) throws.
        final List<String> productIds = Arrays.asList(
                monthlySub.substring(0, monthlySub.indexOf(':')),
                annualSub.substring(0, annualSub.indexOf(':')));

        // The loading indicator stays up until onReceived or onError hides it.
        showLoading(R.string.loading);
        Purchases.getSharedInstance().getProducts(productIds, new GetStoreProductsCallback() {
            @Override
            public void onReceived(List<com.revenuecat.purchases.models.StoreProduct> list) {
                for (com.revenuecat.purchases.models.StoreProduct product : list) {
                    Price price = product.getPrice();
                    // Compares against the full id including ':', so a returned product whose id
                    // lacks that suffix updates neither button.
                    if (product.getId().equals(monthlySub)) {
                        monthlyBtn.setText(
                                getString(R.string.pro_plan_price_monthly, price.getFormatted()));
                        // The matched product is kept on the button as its tag, so the chosen
                        // plan's product can be read back from the button itself.
                        monthlyBtn.setTag(product);
                    } else if (product.getId().equals(annualSub)) {
                        // The annual button shows both the total price and RevenueCat's per-month
                        // equivalent, formatted for the default locale.
                        Price monthlyPrice = product.pricePerMonth(Locale.getDefault());
                        annualBtn.setText(
                                getString(R.string.pro_plan_price_annual, price.getFormatted(),
                                        monthlyPrice.getFormatted()));
                        annualBtn.setTag(product);
                    }
                }

                // Counts returned products, not matched ones. With fewer than two, the plan list
                // and the subscribe button keep whatever state the layout gave them.
                if (list.size() >= 2) {
                    findViewById(R.id.plan_list).setVisibility(View.VISIBLE);
                    findViewById(R.id.pro_sub_action).setEnabled(true);
                }

                hideLoading();
            }

            @Override
            public void onError(@NonNull com.revenuecat.purchases.PurchasesError purchasesError) {
                // Skips all UI work once the activity is finishing. Otherwise it hides the loader
                // and shows the store's error message in a dialog.
                if (!ProPromoActivity.this.isFinishing()) {
                    hideLoading();
                    showDialogRes(R.string.loading_purchases_info_failed,
                            purchasesError.getMessage(),
                            new DialogDismissListener(ProPromoActivity.this, 0));
                }
            }
        });
    }

    // Moves the pager one page at a time, reversing direction at either end.
    public final Runnable autoScroller = new Runnable() {
        // Persists between runs: 1 steps forward, -1 steps back.
        private int direction = 1;

        @Override
        public void run() {
            if (pager != null) {
                int pos = pager.getCurrentItem();
                // With three pages, position 2 and direction 1 give 3 >= 3, so direction flips to
                // -1 and the pager moves to 1, then 0. At 0, the next step of -1 flips direction
                // back to 1.
                if (pos + direction < 0 || pos + direction >= promoImages.length) {
                    direction *= -1;
                }
                // Setting the item fires onPageSelected, and that callback schedules the next run.
                pager.setCurrentItem(pos + direction, true);
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_promo);

        String type = getIntent().getStringExtra("type");
        int index = getIntent().getIntExtra("index", -1);
        launchParams = new Pair<>(type, index);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops auto-scrolling while the screen is not in the foreground.
        handler.removeCallbacks(autoScroller);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Restarts the timer. The first step comes 2000 ms after resuming.
        handler.postDelayed(autoScroller, 2000L);
    }
}
