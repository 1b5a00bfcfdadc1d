package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.Utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import billing.PlayBilling;

/**
 * Offers the full unlock, which opens the sections from position 100 on.
 */
public class PurchaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        findViewById(R.id.btn_buy_full).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.logEvent("PURCHASE_Click");
                if (PlayBilling.purchase(PurchaseActivity.this, Utils.SKU_FULL_UNLOCK)) {
                    Toast.makeText(PurchaseActivity.this, "All sections are unlocked", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(PurchaseActivity.this, "The purchase was not completed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
