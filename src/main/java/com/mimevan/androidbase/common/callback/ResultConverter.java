package com.mimevan.androidbase.common.callback;

public interface ResultConverter extends com.mimevan.androidbase.core.request.ResultConverter {
}
