/*
 * Abstract AppCompatActivity base whose onCreate only forwards to the superclass, giving screens a
 * shared parent class.
 */
package com.dalvivia.funnyvoice.utils;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 基础AppCompatActivity
 */

public abstract class BaseCompactActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
