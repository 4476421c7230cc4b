/*
 * Gathers armor, inventory and buff lists into one object, either from ready lists or by
 * converting a library Vocation. The converting constructor builds each list in turn, so all three
 * are non-null afterwards even when the source has nothing.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import com.duowan.zaltalix.core.model.wov.Vocation;

import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import rx.Observable;

@Keep
@KeepClassMembers
public class VocationMsg {
    public List<ArmorMsg> armors;
    public List<ItemMsg> inventory;
    public List<BuffMsg> buffs;

    public VocationMsg(List<ArmorMsg> armors, List<ItemMsg> inventory, List<BuffMsg> buffs) {
        this.armors = armors;
        this.inventory = inventory;
        this.buffs = buffs;
    }

    public VocationMsg(Vocation vocation) {
        this.armors = new ArrayList<>();
        // Each worn piece gets a fixed slot: helmet 0, breastplate 1, legging 2, boots 3, with
        // color passed as null; absent pieces are skipped, so a helmet plus boots yields two
        // entries with slots 0 and 3.
        if (vocation.helmet != null) {
            this.armors.add(new ArmorMsg(0, vocation.helmet.id, vocation.helmet.damage, vocation.helmet.customName, null, vocation.helmet.enchants));
        }
        if (vocation.breastplate != null) {
            this.armors.add(new ArmorMsg(1, vocation.breastplate.id, vocation.breastplate.damage, vocation.breastplate.customName, null, vocation.breastplate.enchants));
        }
        if (vocation.legging != null) {
            this.armors.add(new ArmorMsg(2, vocation.legging.id, vocation.legging.damage, vocation.legging.customName, null, vocation.legging.enchants));
        }
        if (vocation.boots != null) {
            this.armors.add(new ArmorMsg(3, vocation.boots.id, vocation.boots.damage, vocation.boots.customName, null, vocation.boots.enchants));
        }

        this.inventory = new ArrayList<>();
        if (vocation.inventory != null && vocation.inventory.size() > 0) {
            // Observable.from emits on the subscribing thread, so inventory is filled before the
            // constructor returns; a conversion error ends the stream without rethrowing, keeping
            // entries already added.
            Observable.from(vocation.inventory).subscribe(item -> inventory.add(new ItemMsg(item)), throwable -> { });
        }

        this.buffs = new ArrayList<>();
        if (vocation.buff != null && vocation.buff.size() > 0) {
            // Buffs are converted the same way, each through the BuffMsg(Buff) constructor.
            Observable.from(vocation.buff).subscribe(buff -> buffs.add(new BuffMsg(buff)), throwable -> { });
        }
    }
}
