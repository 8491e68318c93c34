package com.zenrerix.bolaoapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shown instead of the login screen while the server reports maintenance (/atualizando answers
 * OK). The notice is the layout's text.
 */
public class ManutencaoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manutencao);
    }
}
