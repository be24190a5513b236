/*
 * Gives each facility icon the int value that Shop.ico stores, plus a lowercase name; get turns a
 * stored value back into its constant by scanning all constants, and NameValuePair lets code treat
 * it like the other type enums.
 */
package com.renronor.model.type;

/**
 * 设施图标的类型 (Shop.ico), as the t_icon rows that DBHelper seeds
 * 
 */
public enum IcoType implements NameValuePair
{
    /**
     * Values run from 0 to 90 without gaps. The lowercased name names the icon's drawable and,
     * after "picon_type_", its string.
     */
    NONE(0, "none"),
    ELVTR(1, "elvtr"),
    ESCLTR_NO(2, "escltr_no"),
    CSHR(3, "cshr"),
    MTLT(4, "mtlt"),
    FTLT(5, "ftlt"),
    DTLT(6, "dtlt"),
    ESCLTR_UP(7, "escltr_up"),
    SRV(8, "srv"),
    ENTRNC(9, "entrnc"),
    ESCLTR_TW(10, "escltr_tw"),
    RRM(11, "rrm"),
    ESCLTR_DN(12, "escltr_dn"),
    PU(13, "pu"),
    ESCLTR(14, "escltr"),
    TLT(15, "tlt"),
    EXT(16, "ext"),
    SR(17, "sr"),
    ATM(18, "atm"),
    INFO(19, "info"),
    TX(20, "tx"),
    UGPKG(21, "ugpkg"),
    DPHN(22, "dphn"),
    PHN(23, "phn"),
    DCSHR(24, "dcshr"),
    OFFC(25, "offc"),
    SUBWAY(26, "subway"),
    IRM(27, "irm"),
    DELVTR(28, "delvtr"),
    CA(29, "ca"),
    CTCE(30, "ctce"),
    BPB(31, "bpb"),
    BFN(32, "bfn"),
    VIP(33, "vip"),
    BBR(34, "bbr"),
    TICK(35, "tick"),
    LNG(36, "lng"),
    SMK(37, "smk"),
    MRCE(38, "mrce"),
    GELVTR(39, "gelvtr"),
    TR(40, "tr"),
    COFF(41, "coff"),
    SMLS(42, "smls"),
    SHCAR(43, "shcar"),
    BANK(44, "bank"),
    VLCT(45, "vlct"),
    ELVTR_NO(46, "elvtr_no"),
    WR(47, "wr"),
    WASH(48, "wash"),
    WCAB(49, "wcab"),
    GC(50, "gc"),
    LR(51, "lr"),
    HWAT(52, "hwat"),
    SHR(53, "shr"),
    JAFIX(54, "jafix"),
    BC(55, "bc"),
    SBUS(56, "sbus"),
    WATE(57, "wate"),
    LUGG(58, "lugg"),
    AUSH(59, "aush"),
    POLI(60, "poli"),
    OPTI(61, "opti"),
    CNC(62, "cnc"),
    TA(63, "ta"),
    DSHOP(64, "dshop"),
    SAFE(65, "safe"),
    DTP(66, "dtp"),
    FBCL(67, "fbcl"),
    OBC(68, "obc"),
    APTS(69, "apts"),
    BI(70, "bi"),
    CTS(71, "cts"),
    MAIL(72, "mail"),
    TSV(73, "tsv"),
    MW(74, "mw"),
    IGN(75, "ign"),
    QTE(76, "qte"),
    APM(77, "apm"),
    LOST(78, "lost"),
    OSG(79, "osg"),
    ATIC(80, "atic"),
    APW(81, "apw"),
    SHOP(82, "shop"),
    ADS(83, "ads"),
    VIIA(84, "viia"),
    COACH(85, "coach"),
    ASD(86, "asd"),
    IMN(87, "imn"),
    DPTS(88, "dpts"),
    HCH(89, "hch"),
    ACIN(90, "acin");

    /**
     * 图标的值
     */
    private final int value;

    /**
     * 图标的名称 (also the name of its drawable)
     */
    private final String name;

    /**
     * Each constant passes its value and its lowercase name here; this name field is separate from
     * Enum.name(), so ESCLTR_UP.name() is "ESCLTR_UP" while getName() is "escltr_up".
     */
    IcoType(int value, String name)
    {
        this.value = value;
        this.name = name;
    }

    /**
     * getValue is the number written into Shop.ico and the one that get compares against.
     */
    @Override
    public final int getValue()
    {
        return this.value;
    }

    @Override
    public final String getName()
    {
        return this.name;
    }

    /**
     * Gets the icon type.
     * 
     * @param value the value
     * @return the icon type, or null if none matches
     */
    public static final IcoType get(int value)
    {
        // Scans in declaration order; because the values here equal the positions, get(18) returns
        // ATM on the nineteenth comparison.
        for (int i = 0; i < values().length; i++)
        {
            if (values()[i].value == value)
            {
                return values()[i];
            }
        }

        // Reached for any value outside 0 to 90, such as -1 or 91, so callers reading Shop.ico
        // must handle null before using the result.
        return null;
    }
}
