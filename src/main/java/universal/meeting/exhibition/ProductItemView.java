/*
 * A list row that inflates the exhibition item layout into itself and shows one ProductItem. The
 * constructor only builds the layout; BindView must run before the row shows data, writing the
 * name, company, type and favourite count into its text views. The icon comes from the hosting
 * ExhibitionMainActivity, looked up by this row's list index and the product's icon URL, with the
 * launcher icon used when none is returned. The row is then tagged with the product ID.
 */
package universal.meeting.exhibition;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import universal.meeting.R;

public class ProductItemView extends LinearLayout {

    ProductItem mProduct;
    Context mContext;

    /**
     * Row position passed to getItemIcon together with the icon URL.
     */
    int mListIndex;

    public ProductItemView(Context context,
            int listindex) {
        super(context);
        mContext = context;
        mListIndex = listindex;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.exhibition_listview_item_layout, this);

        setBackgroundResource(R.drawable.public_listview_item_click_slt);
    }

    public void BindView(ProductItem product) {

        mProduct = product;

        View productview = findViewById(R.id.product_item);

        ImageView iconimage = (ImageView) findViewById(R.id.product_icon);
        TextView nametv = (TextView) findViewById(R.id.product_name);
        TextView companytv = (TextView) findViewById(R.id.company_name);
        TextView typetv = (TextView) findViewById(R.id.type_name);
        TextView favtv = (TextView) findViewById(R.id.fav_count);

        nametv.setText(product.mName);
        companytv.setText(product.mCompany);
        typetv.setText(product.mTypeName);
        // The count is shown in parentheses, so a count of 12 appears as "(12)".
        favtv.setText("(" + product.mFavCount + ")");
        // The context must be an ExhibitionMainActivity, or this cast throws ClassCastException.
        Drawable drawable = ((ExhibitionMainActivity)mContext).getItemIcon(mListIndex, product.mIconUrl);
        if(drawable!=null){
        	iconimage.setVisibility(View.VISIBLE);
        	iconimage.setImageDrawable(drawable);
        }else{
        	iconimage.setVisibility(View.VISIBLE);
        	iconimage.setImageResource(R.drawable.ic_launcher);
        }
        
        // Tags the view with the product ID so code holding only the view can tell which product
        // it shows.
        setTag(mProduct.mID);
    }

    /**
     * Opens ProductDetailActivity with the product ID as the "pid" extra; mProduct is set only by
     * BindView, so this needs a bound row.
     */
    private void gotoProductDetail() {
        Intent i = new Intent(mContext, ProductDetailActivity.class);
        i.putExtra("pid", mProduct.mID);
        mContext.startActivity(i);
    }
}
