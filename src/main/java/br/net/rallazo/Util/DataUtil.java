/*
 * Gives the current time and turns dates into two texts: a short local form for display and a form
 * for sending. The many other methods are aliases of agora, formatarDataHora, formatarParaEnvio or
 * dataHoraAtualFormatada.
 */
package br.net.rallazo.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates of the atendimento: now, as shown and as sent to the backend. */
public class DataUtil {

    public static Date agora() {
        // Each call builds a new Date, so two calls can differ.
        return new Date();
    }

    public static Date dataHoraAtual() {
        return agora();
    }

    public static Date getDataHoraAtual() {
        return agora();
    }

    public static String dataHoraAtualFormatada() {
        return formatarDataHora(new Date());
    }

    public static String formatarDataHora(Date data) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads. The pattern keeps day, month, year, hour and minute and drops seconds, in the
        // device locale and time zone.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(data);
    }

    public static String formatarParaEnvio(Date data) {
        // Locale.US keeps the fields in ASCII digits whatever the device language. The text uses
        // the device's default time zone and carries no offset, e.g. 14:07:09 on the fifth day of
        // the third month becomes yyyy-03-05T14:07:09.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(data);
    }

    public static String formatarDataEnvio(Date data) {
        return formatarParaEnvio(data);
    }

    public static String formatarDataHoraEnvio(Date data) {
        return formatarParaEnvio(data);
    }

    public static String converterDataHora(Date data) {
        return formatarParaEnvio(data);
    }

    public static Date dataAtual() {
        return agora();
    }

    public static String converterData(Date data) {
        return formatarParaEnvio(data);
    }

    public static Date getDataAtual() {
        return agora();
    }

    public static String formataDataHora(Date data) {
        return formatarDataHora(data);
    }

    public static String formatarExibicao(Date data) {
        return formatarDataHora(data);
    }

    public static String formataParaEnvio(Date data) {
        return formatarParaEnvio(data);
    }

    public static String formatarEnvio(Date data) {
        return formatarParaEnvio(data);
    }

    /**
     * Same text as dataHoraAtualFormatada, the current time in display form.
     */
    public static String agoraFormatado() {
        return dataHoraAtualFormatada();
    }

    public static String formataDataEnvio(Date data) {
        return formatarParaEnvio(data);
    }
}
