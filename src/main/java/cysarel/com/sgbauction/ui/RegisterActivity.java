/*
 * Runs the registration flow in its own activity. On first launch it starts at WelcomeFragment,
 * later at RegisterUserFragment, and back exits to a fresh MainActivity.
 */
package cysarel.com.sgbauction.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;

import layout.registration.RegisterUserFragment;
import layout.registration.WelcomeFragment;

public class RegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Fragment registerFragment;
        if(Data.getIsFirstTime(this)){
            registerFragment = new WelcomeFragment();
        }
        else{
            registerFragment = new RegisterUserFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholderRegister, registerFragment).addToBackStack(registerFragment.toString()).commit();
    }

    @Override
    public void onBackPressed() {

        // finishAffinity closes this task's activities before MainActivity starts, so back does
        // not return into registration.
        Intent intent = new Intent(this, MainActivity.class);
        finishAffinity();
        startActivity(intent);
    }
}
