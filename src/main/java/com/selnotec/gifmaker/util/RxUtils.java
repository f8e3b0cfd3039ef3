package com.selnotec.gifmaker.util;

import java.util.Objects;

public class RxUtils {
    private RxUtils() {

    }

    public static <T> io.reactivex.f0<T, T> ioToMain(Object object) {
        return upstream ->
                upstream.H5(io.reactivex.y0.b.c())
                        .Z3(io.reactivex.q0.d.a_2.c());
    }

    public static <T> io.reactivex.f0<T, T> ioToMainGuarded(Object object) {
        return upstream -> guardedSchedule(object, upstream);
    }

    static io.reactivex.e0 guardedSchedule(Object object, io.reactivex.z upstream) {
        io.reactivex.z scheduled = upstream
                .H5(io.reactivex.y0.b.c())
                .X1(s -> {})
                .H5(io.reactivex.q0.d.a_2.c())
                .Z3(io.reactivex.q0.d.a_2.c());
        Objects.requireNonNull(object);
        return scheduled
                .O1(() -> {})
                .q0(null);
    }
}
