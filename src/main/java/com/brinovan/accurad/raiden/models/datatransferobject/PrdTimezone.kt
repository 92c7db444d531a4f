/*
 * Links numeric zone codes to Java TimeZone objects. Each constant holds its code in value and a
 * resolved zone in timeZone, and fromInt turns a code back into its constant. Codes 0x0 to 0x25
 * step eastward from UTC−12 to UTC+14, and Utc sits apart at 0x64. Each constant names several
 * cities but holds a single zone id, and conversions follow only that id's offset and
 * daylight-saving rules.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import java.util.TimeZone

/**
 * timeZone is resolved once, when the enum initialises. TimeZone.getTimeZone returns GMT rather
 * than throwing for an id it does not recognise, so a misspelt id silently becomes GMT.
 */
enum class PrdTimezone(val value: Int, val timeZone: TimeZone) {
    /**
     * Etc/GMT+12 uses the POSIX sign convention, so it is twelve hours behind UTC; this is the
     * westernmost code.
     */
    UniversalLine12(0x0, TimeZone.getTimeZone("Etc/GMT+12")),
    UniversalLine11(0x1, TimeZone.getTimeZone("Etc/GMT+11")),
    PapeetHonolulu(0x2, TimeZone.getTimeZone("Pacific/Honolulu")),
    MarquesasIslands(0x3, TimeZone.getTimeZone("Pacific/Marquesas")),
    Anchorage(0x4, TimeZone.getTimeZone("America/Anchorage")),
    LosAngelesVancouverTijuana(0x5, TimeZone.getTimeZone("America/Los_Angeles")),
    PhoenixCalgaryCiudadJuarez(0x6, TimeZone.getTimeZone("America/Phoenix")),
    ChicagoGuatemalaCityMexicoCitySanJoseSanSalvadorWinnipeg(0x7, TimeZone.getTimeZone("America/Chicago")),
    NewYorkLimaTorontoBogotaHavanaKingston(0x8, TimeZone.getTimeZone("America/New_York")),
    CaracasSantiagoLaPazManausHalifaxSantoDomingo(0x9, TimeZone.getTimeZone("America/Caracas")),
    StJohns(0xA, TimeZone.getTimeZone("America/St_Johns")),
    BuenosAiresMontevideoSaoPaulo(0xB, TimeZone.getTimeZone("America/Argentina/Buenos_Aires")),
    FernandodeNoronha(0xC, TimeZone.getTimeZone("America/Noronha")),
    CapeVerdeGreenlandPortugal(0xD, TimeZone.getTimeZone("Atlantic/Cape_Verde")),
    AccraCasablancaDakarDublinLisbonLondon(0xE, TimeZone.getTimeZone("Europe/London")),
    BerlinLagosMadridParisRomeTunisViennaWarsaw(0xF, TimeZone.getTimeZone("Europe/Berlin")),
    AthensBucharestCairoHelsinkiJerusalemJohannesburgKiev(0x10, TimeZone.getTimeZone("Europe/Athens")),
    IstanbulMoscowNairobiBaghdadDohaKhartoumMinskRiyadh(0x11, TimeZone.getTimeZone("Europe/Istanbul")),
    Tehran(0x12, TimeZone.getTimeZone("Asia/Tehran")),
    BakuDubaiSamara(0x13, TimeZone.getTimeZone("Asia/Baku")),
    Kabul(0x14, TimeZone.getTimeZone("Asia/Kabul")),
    KarachiTashkentYekaterinburg(0x15, TimeZone.getTimeZone("Asia/Karachi")),
    DelhiColombo(0x16, TimeZone.getTimeZone("Asia/Colombo")),
    Kathmandu(0x17, TimeZone.getTimeZone("Asia/Kathmandu")),
    AlmatyDhakaOmsk(0x18, TimeZone.getTimeZone("Asia/Almaty")),
    Yangon(0x19, TimeZone.getTimeZone("Indian/Cocos")),
    JakartaBangkokKrasnoyarskHoChiMinhCity(0x1A, TimeZone.getTimeZone("Asia/Jakarta")),
    BeijingTaipeiSingaporeKualaLumpurPerthManilaDenpasar(0x1B, TimeZone.getTimeZone("Asia/Singapore")),
    Eucla(0x1C, TimeZone.getTimeZone("Australia/Eucla")),
    SeoulTokyoAmbonYakutskPyongyang(0x1D, TimeZone.getTimeZone("Asia/Seoul")),
    Adelaide(0x1E, TimeZone.getTimeZone("Australia/Adelaide")),
    PortMoresbySydneyVladivostok(0x1F, TimeZone.getTimeZone("Australia/Sydney")),
    NewSouthWales(0x20, TimeZone.getTimeZone("Australia/Lord_Howe")),
    Noumea(0x21, TimeZone.getTimeZone("Pacific/Noumea")),
    AucklandSuva(0x22, TimeZone.getTimeZone("Pacific/Auckland")),
    ChathamIslands(0x23, TimeZone.getTimeZone("NZ-CHAT")),
    ApiaNukualofa(0x24, TimeZone.getTimeZone("Pacific/Apia")),
    Kiribati(0x25, TimeZone.getTimeZone("Pacific/Kiritimati")),
    /**
     * 0x64 is decimal 100, so codes 0x26 to 0x63 match no constant.
     */
    Utc(0x64, TimeZone.getTimeZone("UTC"));

    companion object {
        /**
         * Scans the constants in declaration order and returns the first whose value equals the
         * argument. Because the codes are unique, at most one can match; for example, 0x1B yields
         * the constant backed by Asia/Singapore.
         */
        fun fromInt(value: Int): PrdTimezone? {
            for (timezone in PrdTimezone.values()) {
                if (timezone.value == value) {
                    return timezone
                }
            }
            // Codes outside the table, such as negatives or 0x30, give null, so callers must
            // handle a missing zone.
            return null
        }
    }
}
