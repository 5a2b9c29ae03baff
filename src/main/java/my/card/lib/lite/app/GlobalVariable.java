package my.card.lib.lite.app;

import my.card.lib.common.MyFGA;
import my.card.lib.lite.common.AD_Manager2;
import my.card.lib.lite.common.Promo_Manager;

/**
 * The lite layer's application object: ads, the lite promotion rules and analytics.
 */
public class GlobalVariable extends my.card.lib.app.GlobalVariable {
    public AD_Manager2 objADMgr;
    public Promo_Manager objPromoMgr;
    /** Cards shown after the real ones: the promo card. */
    public int AdditionCardsCount = 1;
    public MyFGA myFGA;

    @Override
    public void onCreate() {
        super.onCreate();
        myFGA = new MyFGA(this);
        objPromoMgr = Promo_Manager.getInstance(this);
        // The base field points at the same object, so the base classes reach the lite rules.
        super.objPromoMgr = objPromoMgr;
        objADMgr = new AD_Manager2(this);
        objADMgr.InitAdmob(this);
    }
}
