/*
 * A static screen that sets one fixed text listing the points for each outcome, followed by worked
 * results. Nothing here reads or computes scores, so any change to the tiers has to be made in
 * this text by hand to stay in step.
 */
package com.zenrerix.bolaoapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The rules of the pool: the scoring tiers of Funcs.calculateScore, in the same order (the first
 * tier that matches is the one that counts).
 */
public class RulesActivity extends AppCompatActivity {

    TextView regras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Regulamento");

        regras = findViewById(R.id.rules_text);
        // The examples follow the tiers in order. For a 2 x 1 result, a bet of 3 x 2 has the right
        // winner but 3 is not 2, while the goal differences match (1 and 1), so it scores 15. A
        // bet of 1 x 0 reaches the same tier the same way. For a 3 x 1 result, a bet of 2 x 1
        // misses the winner's goals and the difference (1 vs 2) but matches the loser's 1, so it
        // scores 12.
        regras.setText("Pontuação\n\n"
                + "Depois do fim de cada jogo, o seu palpite vale os pontos da primeira regra abaixo que ele cumprir:\n\n"
                + "• Placar exato: 25 pontos.\n"
                + "• Vencedor e gols do vencedor: 18 pontos.\n"
                + "• Vencedor e saldo de gols: 15 pontos.\n"
                + "• Vencedor e gols do perdedor: 12 pontos.\n"
                + "• Apenas o vencedor: 10 pontos.\n"
                + "• Empate acertado (com outro placar): 10 pontos.\n"
                + "• Caso contrário: 0 pontos.\n\n"
                + "Exemplos\n\n"
                + "Jogo terminou 2 x 1: o palpite 2 x 1 vale 25 pontos; 2 x 0 vale 18; 3 x 2, 1 x 0 e 4 x 3 valem 15.\n\n"
                + "Jogo terminou 3 x 1: o palpite 2 x 1 vale 12 pontos; 1 x 0 vale 10.\n\n"
                + "Jogo terminou 1 x 1: o palpite 0 x 0 vale 10 pontos.");
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Closes the screen and returns to the one that opened it.
        finish();
        return true;
    }
}
