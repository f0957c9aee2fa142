package com.valnonor.sdk.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * NetUtil's callback. mType is the type argument of the (anonymous) subclass, which NetUtil parses
 * the answer into; String means the raw text.
 */
public abstract class ValnonorCallback<T> {
    public Type mType;

    public ValnonorCallback() {
        mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract void onSuccess(T t);

    public abstract void onFail(Exception e);
}
