/*
 * Generic server reply holding result, info and status, plus static helpers that unpack a response
 * object. When the response's e() check passes, its body from a() is returned unless it is null or
 * has status 0. Otherwise the text from d() is parsed into DtoErrorResult and turned into a j_2
 * exception. getResultFromResponse builds on getDtoObjectFromResponse and also rejects a null
 * body.
 */
package ru.NorneNia.BabyLife.App.serverdto.v1;

import a5.j_2;

import f5.h_2;

import j3.i0_2;

import java.io.IOException;
import java.util.Objects;

import n4.u_2;

import ru.NorneNia.BabyLife.App.serverdto.DtoErrorResult;

public class DtoObjectAllResult<T, K> {

    public static <T, K> DtoObjectAllResult<T, K> getDtoObjectFromResponse(u_2<DtoObjectAllResult<T, K>> response) {
        if (response.e()) {
            DtoObjectAllResult<T, K> dto = response.a();
            if (dto == null)
                return null;
            // Status 0 marks a failed call, and the result's text becomes the exception message.
            if (dto.status == 0)
                throw new j_2(dto.result.toString());
            return dto;
        } else {
            String errorJson = null;
            DtoErrorResult errorResult = null;
            i0_2 errorBody = response.d();
            if (errorBody != null)
                try {
                    errorJson = errorBody.w();
                } catch (IOException e) {
                    // The IOException from reading the error body propagates unchanged, although
                    // this method declares no checked exceptions.
                    throw sneakyThrow(e);
                }
            if (errorJson != null)
                try {
                    errorResult = h_2.a.a().fromJson(errorJson, DtoErrorResult.class);
                } catch (Exception e) {
                    // An error body that cannot be parsed is reported together with its raw text.
                    throw new j_2(String.format("Ошибка конвертации ответа '%s': %s", errorJson, e.getMessage()));
                }
            // If nothing was parsed, for example because d() returned null, the generic message
            // below is thrown instead.
            if (errorResult != null)
                throw new j_2(String.format("Ошибка запроса: %s %s %s %s", errorResult.getResult(), errorResult.getMessage(), errorResult.getError(), errorResult.getPath()));
            else throw new j_2("Не получилось обработать ответ сервера");
        }
    }

    /**
     * Возвращает объект result в ответе.
     *
     * @param response ответ сервера
     * @param <T>      тип результата
     * @param <K>      тип info
     */
    public static <T, K> T getResultFromResponse(u_2<DtoObjectAllResult<T, K>> response) {
        DtoObjectAllResult<T, K> dto = getDtoObjectFromResponse(response);
        // A null body becomes a NullPointerException here, so this method never returns when the
        // body is missing.
        Objects.requireNonNull(dto);
        return dto.result;
    }

    private K info;
    private T result;
    /**
     * Compared with 0 in getDtoObjectFromResponse to detect a failed reply.
     */
    private byte status;

    public K getInfo() {
        return info;
    }

    public T getResult() {
        return result;
    }

    public byte getStatus() {
        return status;
    }

    public void setInfo(K info) {
        this.info = info;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    // пробрасывает проверяемое исключение без объявления его в сигнатуре
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is unchecked, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw.
        throw (E) thrown;
    }
}
