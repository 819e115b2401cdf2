package com.mivotor.menfashionjacketphotosuit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks whether to leave the app. Both answers return RESULT_OK to StartActivity with the boolean
 * extra "finish": true for Yes, false for No.
 */
public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    private void answer(boolean finish) {
        setResult(RESULT_OK, new Intent().putExtra("finish", finish));
        finish();
        overridePendingTransition(R.anim.go3, R.anim.go4);
    }
}
