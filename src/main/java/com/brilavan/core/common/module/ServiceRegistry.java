/*
 * Resolves one implementation for each listed service interface, once, when the class is
 * initialized, and keeps it in a public static field. Each field calls ModuleManager.INSTANCE.get
 * with index 0, so ModuleManager.init must have run before this class is first touched. Any
 * interface without a registration yields null after an error log.
 */
package com.brilavan.core.common.module;

import com.brilavan.core.common.module.service.ServiceA;
import com.brilavan.core.common.module.service.ServiceC;
import com.brilavan.core.common.module.service.ServiceD;
import com.brilavan.core.common.module.service.ServiceE;
import com.brilavan.core.common.module.service.ServiceF;
import com.brilavan.core.common.module.service.ServiceG;
import com.brilavan.core.common.module.service.ServiceH;
import com.brilavan.core.common.module.service.ServiceI;
import com.brilavan.core.common.module.service.ServiceJ;
import com.brilavan.core.common.module.service.ServiceK;
import com.brilavan.core.common.module.service.ServiceL;
import com.brilavan.core.common.module.service.ServiceM;
import com.brilavan.core.common.module.service.ServiceN;
import com.brilavan.core.common.module.service.ServiceO;
import com.brilavan.core.common.module.service.ServiceP;
import com.brilavan.core.common.module.service.ServiceQ;
import com.brilavan.core.common.module.service.ServiceR;
import com.brilavan.core.common.module.service.ServiceS;
import com.brilavan.core.common.module.service.ServiceT;
import com.brilavan.core.common.module.service.ServiceU;
import com.brilavan.core.common.module.service.ServiceV;

/**
 * Fields are assigned in textual order during static initialization. They are not final, so any
 * code can replace an entry later.
 */
public class ServiceRegistry {

    
    /**
     * This lookup sees only what serviceMap held when the class was initialized; a later init does
     * not refresh these fields.
     */
    public static ServiceA baseModule= ModuleManager.INSTANCE.get(ServiceA.class);
    
    public static ServiceS optionalModule= ModuleManager.INSTANCE.get(ServiceS.class);
    
    public static ServiceT mainModule= ModuleManager.INSTANCE.get(ServiceT.class);
    
    public static ServiceL resultModule= ModuleManager.INSTANCE.get(ServiceL.class);
    
    public static ServiceJ intentModule= ModuleManager.INSTANCE.get(ServiceJ.class);
    
    public static ServiceQ lateModule= ModuleManager.INSTANCE.get(ServiceQ.class);
    
    public static ServiceC extraModule= ModuleManager.INSTANCE.get(ServiceC.class);
    
    public static ServiceO gateModule= ModuleManager.INSTANCE.get(ServiceO.class);
    
    public static ServiceD pauseHook= ModuleManager.INSTANCE.get(ServiceD.class);
    
    public static ServiceG refreshHook= ModuleManager.INSTANCE.get(ServiceG.class);
    
    public static ServiceN releaseHook= ModuleManager.INSTANCE.get(ServiceN.class);
    
    /**
     * Like every field here, this one takes the implementation stored at index 0 and ignores any
     * others registered for the interface.
     */
    public static ServiceM specialPayCallback= ModuleManager.INSTANCE.get(ServiceM.class);
    
    public static ServiceR payRecordService= ModuleManager.INSTANCE.get(ServiceR.class);
    
    public static ServiceE reportService= ModuleManager.INSTANCE.get(ServiceE.class);
    
    public static ServiceH serviceH= ModuleManager.INSTANCE.get(ServiceH.class);
    
    public static ServiceF serviceF= ModuleManager.INSTANCE.get(ServiceF.class);
    
    public static ServiceI serviceI= ModuleManager.INSTANCE.get(ServiceI.class);
    
    public static ServiceP serviceP= ModuleManager.INSTANCE.get(ServiceP.class);
    
    public static ServiceK serviceK= ModuleManager.INSTANCE.get(ServiceK.class);
    
    public static ServiceU serviceU= ModuleManager.INSTANCE.get(ServiceU.class);
    
    /**
     * A field that starts as null stays null, so callers need a null check unless registration is
     * certain.
     */
    public static ServiceV serviceV= ModuleManager.INSTANCE.get(ServiceV.class);
    
}
