package com.mimevan.androidbase.core.callback;

public interface ResultConverter extends com.mimevan.androidbase.core.request.ResultConverter {
}
