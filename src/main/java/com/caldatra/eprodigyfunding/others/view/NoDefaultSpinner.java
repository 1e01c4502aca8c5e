/*
 * Spinner that starts with no item selected and shows its prompt text in the closed spinner until
 * an item is picked. setAdapter wraps the given adapter in a dynamic proxy, then uses reflection
 * on AdapterView's hidden setters to set both the next and the current selected position to -1.
 * The proxy forwards every adapter call to the wrapped adapter except getView with a negative
 * position, which it answers with a simple text item holding the prompt.
 */
package com.caldatra.eprodigyfunding.others.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NoDefaultSpinner extends Spinner {
    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(SpinnerAdapter orig) {
        // The position reset runs after super.setAdapter, so it overrides whatever selection that
        // call chose.
        super.setAdapter(newProxy(orig));

        try {
            // The hidden setters are looked up on AdapterView, where they are declared, and any
            // reflection failure becomes an unchecked exception.
            final Method m = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);

            m.setAccessible(true);
            m.invoke(this, -1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        try {
            final Method m = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);

            m.setAccessible(true);
            m.invoke(this, -1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected class SpinnerAdapterProxy implements InvocationHandler {
        protected SpinnerAdapter obj;
        /**
         * Resolved once in the constructor and compared with each method passed to invoke.
         */
        protected Method getView;

        protected SpinnerAdapterProxy(SpinnerAdapter obj) {
            this.obj = obj;

            try {
                this.getView = SpinnerAdapter.class.getMethod("getView", int.class, View.class,
                        ViewGroup.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            try {
                // Example: getView(-1, ...) is answered by the local getView, while getView(2,
                // ...) and every other method, such as getCount, go to the wrapped adapter.
                return (m.equals(getView) && (Integer) (args[0]) < 0) ? getView((Integer) args[0],
                        (View) args[1], (ViewGroup) args[2]) : m.invoke(obj, args);
            } catch (InvocationTargetException e) {
                // Rethrows the adapter's own exception rather than the reflection wrapper around
                // it.
                throw e.getTargetException();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        protected View getView(int position, View convertView, ViewGroup parent)
                throws IllegalAccessException {
            if (position < 0) {
                // Inflates a platform single-line item view and fills it with the spinner's
                // prompt.
                final TextView v = (TextView)((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_item, parent, false);

                v.setText(getPrompt());

                return v;
            }

            return obj.getView(position, convertView, parent);
        }
    }

    protected SpinnerAdapter newProxy(SpinnerAdapter obj) {
        // The proxy implements only SpinnerAdapter, so callers cannot cast it to the wrapped
        // adapter's concrete class.
        return (SpinnerAdapter)java.lang.reflect.Proxy.newProxyInstance(obj.getClass().getClassLoader(), new Class[]{SpinnerAdapter.class}, new SpinnerAdapterProxy(obj));
    }
}
