/*
 * Declares no members, so it is a plain AppCompatActivity.
 */
package com.mobile.androidapprecharge;

import androidx.appcompat.app.AppCompatActivity;

public class Dmrhistory extends AppCompatActivity {
}
