/*
 * Chooses a new classification of attributes into levelled partition blocks such that, for one
 * chosen pair per dependency, the left attribute ends up at a level no lower than the right one,
 * at the smallest weighted cost. CLA first trims the dependencies around the highest-level
 * attribute and splits right sides into single attributes. It then turns each dependency into
 * pairs <left attribute, right attribute> and takes their Cartesian product, so every candidate
 * picks one pair per dependency. FD_ADJUST applies a candidate by merging blocks upward and prunes
 * against MIN, the best cost so far, which stays on the instance between CLA calls.
 */
package com.norrolix.manager.inferControl.fd;

import com.norrolix.manager.inferControl.Attribute;
import com.norrolix.manager.inferControl.Binary;
import com.norrolix.manager.inferControl.MySet;
import com.norrolix.manager.inferControl.PartitionBlock;

import java.util.Enumeration;
import java.util.Hashtable;

public class FDAdjust{
	/**
	 * Best cost found so far. It starts at 0xffff and is lowered only when FD_ADJUST completes a
	 * candidate, and it is never reset, so a second CLA call on the same object must beat the
	 * first call's best.
	 */
	private int MIN = 0xffff;

	// 求属性的层次
	private int calcLevelOfAttr(MySet U, Attribute A){
		// Returns the level of the first block that contains A, or -1 when none does.
		Enumeration enu = U.getElements().elements();
		while(enu.hasMoreElements()){
			PartitionBlock tempPart = (PartitionBlock)enu.nextElement();
			if(tempPart.attrSet.isContainElem(A)){
				return tempPart.level;
			}
		}
		return -1;	// error
	}

	// 查找出现在FDSet中的属性层次最高的属性
	private Attribute findHighestLevelAttr(MySet FDSet, MySet U){
		MySet attrSet = new MySet();
		Enumeration enu = FDSet.getElements().elements();
		// 求出FDSet中所有属性的并集
		while(enu.hasMoreElements()){
			FD tempFD = (FD)enu.nextElement();
			attrSet = attrSet.union(tempFD.leftSet);
			attrSet = attrSet.union(tempFD.rightSet);
		}
		Attribute A = null;
		int level = -1;
		enu = attrSet.getElements().elements();
		// 寻找所有属性中层次最高的属性
		while(enu.hasMoreElements()){
			Attribute tempA = (Attribute)enu.nextElement();
			for(int i = 0; i < U.getElements().size(); i++){
				PartitionBlock tempPart = (PartitionBlock)U.getElements().elementAt(i);
				if(tempPart.attrSet.isContainElem(tempA)){
					// The strict comparison keeps the first attribute found among equal levels.
					// The result is null when the dependencies mention no attribute held in U.
					if(level < tempPart.level){
						A = tempA;
						level = tempPart.level;
					}
					break;		// 不同的PartitionBlock中不可能包含相同的属性，故找到之后就跳出循环
				}
			}
		}
		return A;
	}

	// FDSet中左部含有元素A的函数依赖均被删除
	private MySet deleteFDLeftContainA(MySet FDSet, Attribute A){
		// Removals go to a clone while the original is enumerated, so the enumeration is not
		// disturbed.
		MySet FDSetr = (MySet)FDSet.clone();
		Enumeration enu = FDSet.getElements().elements();
		while(enu.hasMoreElements()){
			FD tempFD = (FD)enu.nextElement();
			if(tempFD.leftSet.isContainElem(A)){
				FDSetr.removeElement(tempFD);
			}
		}
		return FDSetr;
	}

	// 右分解器
	private MySet rightDecomOnFDSet(MySet FDSet){
		MySet FDSett = new MySet();		// 右分解后的结果
		Enumeration enu = FDSet.getElements().elements();
		while(enu.hasMoreElements()){
			FD tempFD = (FD)enu.nextElement();
			MySet leftSet = tempFD.leftSet;
			MySet rightSet = tempFD.rightSet;
			for(int i = 0; i < rightSet.getElements().size(); i++){
				Attribute tempA = (Attribute)rightSet.getElements().elementAt(i);
				// Example: {A,B}->{C,D} becomes {A,B}->C and {A,B}->D, both holding the same left
				// set object.
				FDSett.addElement(new FD(leftSet, new MySet(tempA)));
			}
		}
		return FDSett;
	}

	// 返回的是，每个函数依赖形式化之后的属性集合
	private MySet leftDecomOnFDSet(MySet FDSet){
		MySet binSetSet = new MySet();	// 将函数依赖集FDSet中所有函数依赖形式化之后的集合
		Enumeration enu = FDSet.getElements().elements();
		while(enu.hasMoreElements()){
			FD tempFD = (FD)enu.nextElement();
			MySet leftSet = tempFD.leftSet;
			MySet rightSet = tempFD.rightSet;
			Attribute leftA = null;
			// Element 0 is the only right attribute because rightDecomOnFDSet ran first; an empty
			// right set would throw here.
			Attribute rightA = (Attribute)rightSet.getElements().elementAt(0);	// 函数依赖tempFD的右部实际上只有一个元素
			MySet binSet = new MySet();			// 函数依赖tempFD的形式化结果;<<A1,B> <A2,B> ... <An,B>>形
			for(int i = 0; i < leftSet.getElements().size(); i++){
				leftA = (Attribute)leftSet.getElements().elementAt(i);
				binSet.addElement(new Binary(leftA,rightA));
			}
			// Example: {A1,A2}->B yields {<A1,B>,<A2,B>}, and the result holds one such set per
			// dependency.
			binSetSet.addElement(binSet);
		}
		return binSetSet;
	}

	// 求出两个集合间的笛卡尔乘积
	private MySet catersian(MySet BinSet1, MySet BinSet2){
		MySet RESULT = new MySet();
		Enumeration enu = BinSet1.getElements().elements();
		while(enu.hasMoreElements()){
			MySet tempBinSet =(MySet)enu.nextElement();
			for(int i = 0; i < BinSet2.getElements().size(); i++){
				// Each partial candidate is cloned before it is extended, so every pair from
				// BinSet2 gets its own copy.
				MySet tempBinSet2 = (MySet)tempBinSet.clone();
				tempBinSet2.addElement(BinSet2.getElements().elementAt(i));
				RESULT.addElement(tempBinSet2);
			}
		}
		return RESULT;
	}

	// 将每个函数依赖的二元集求笛卡尔积 便得到OPEN集
	private MySet catersianOnFi(MySet binSetSet){
		MySet RESULT = new MySet();
		MySet binSet1 = null;	// 存放左数第一个函数依赖形式化之后的结果
		// No dependencies give an empty OPEN, so CLA then returns null.
		if(binSetSet.getElements().size() == 0)
			return RESULT;
		else
			binSet1 = (MySet)binSetSet.getElements().elementAt(0);
		Enumeration enu = binSet1.getElements().elements();
		while(enu.hasMoreElements()){
			Binary tempB = (Binary)enu.nextElement();
			RESULT.addElement(new MySet(tempB));
		}
		// Example: {<A,C>,<B,C>} and {<D,E>} produce {<A,C>,<D,E>} and {<B,C>,<D,E>}. Dependencies
		// with k1…kn left attributes give k1×…×kn candidates.
		for(int i = 1; i < binSetSet.getElements().size(); i++){
			MySet binSet = (MySet)binSetSet.getElements().elementAt(i);
			RESULT = catersian(RESULT,binSet);
		}
		return RESULT;
	}

	// 若形如<A,B1>,<A,B2>,层次level(B1)<=level(B2)，则删除<A,B1>，否则删除<A,B2>
	private MySet deleteUnusedBinary(MySet binSetSet, MySet U){
		MySet RESULT = (MySet)binSetSet.clone();
		for(int k = 0; k < binSetSet.getElements().size(); k++){
			MySet tempBinSet = (MySet)binSetSet.getElements().elementAt(k);
			for(int i = 0; i < tempBinSet.getElements().size() - 1; i++){
				Binary A = (Binary)tempBinSet.getElements().elementAt(i);
				for(int j = i + 1; j < tempBinSet.getElements().size(); j++){
					Binary B = (Binary)tempBinSet.getElements().elementAt(j);
					// When two pairs in one candidate share a left attribute, the pair whose right
					// attribute has the higher level is kept. On equal levels the earlier pair A
					// goes, and the inner loop then stops because A is no longer kept.
					if(A.leftAttr.equals(B.leftAttr)){
						// 若B的右部属性的层次不低于A的则删除A
						if(calcLevelOfAttr(U, A.rightAttr) <= calcLevelOfAttr(U, B.rightAttr)){
							((MySet)RESULT.getElements().elementAt(k)).removeElement(A);
							break;
						}
						else{// 若A的右部属性的层次高于B的则删除B
							((MySet)RESULT.getElements().elementAt(k)).removeElement(B);
						}
					}
				}
			}
		}
	return RESULT;
	}

	// 获得Binary集中，二元关系右部属性层次最大的Binary
	private Binary getHighestBinFromC(MySet BinSet, MySet U){
		// Element 0 is read unconditionally, so BinSet must not be empty; FD_ADJUST calls this
		// only while C is non-empty. Ties keep the earliest pair.
		Binary tempB = (Binary)BinSet.getElements().elementAt(0);
		int level = calcLevelOfAttr(U, tempB.rightAttr);
		for(int i = 1; i < BinSet.getElements().size(); i++){
			Binary bin = (Binary)BinSet.getElements().elementAt(i);
			int n_lev = calcLevelOfAttr(U, bin.rightAttr);
			if(level < n_lev){
				level = n_lev;
				tempB = bin;
			}
		}
		return tempB;
	}

	// 以A为参数，获得U中包含A的PartitionBlock
	private PartitionBlock getPartBlock(MySet U, Attribute A){
		PartitionBlock Bk = null;
		Enumeration enu = U.getElements().elements();
		while(enu.hasMoreElements()){
			PartitionBlock tempPartB = (PartitionBlock) enu.nextElement();
			if(tempPartB.attrSet.isContainElem(A))
				Bk = tempPartB;
		}
		return Bk;
	}

	// 获取级别为level的属性的权值w
	private int getWeight(Hashtable weight, int level){
		// The table is keyed by Integer levels. A level with no entry makes get return null, and
		// intValue then throws NullPointerException.
		return ((Integer)weight.get(level)).intValue();
	}

	// 判断FDSet中是否没有含有A的函数依赖
	private boolean FNotContaintP(MySet FDSet, Attribute A){
		// An empty set returns false, which ends CLA's loop. True means no remaining dependency
		// mentions A on either side, so CLA moves on to the next highest attribute.
		if(FDSet.isEmpty())
			return false;
		for(int i = 0; i < FDSet.getElements().size(); i++){
			if(((FD)FDSet.getElements().elementAt(i)).leftSet.isContainElem(A))
				return false;
			if(((FD)FDSet.getElements().elementAt(i)).rightSet.isContainElem(A))
				return false;
		}
		return true;
	}

	// 为使关系模式满足函数依赖所做的调整
	private MySet FD_ADJUST(MySet U_IN, MySet C, Hashtable weight){
		MySet tempU = (MySet)U_IN.clone();	// 每次使关系模式满足函数依赖后最新的分类模式
		MySet U_OUT = (MySet)U_IN.clone();	// 让关系模式满足函数依赖后，权值最小的分类模式
		int CNT = 0;	// 每次上链数目
		while(!C.isEmpty()){
			// Pairs are taken highest right-attribute level first, with levels read from the
			// unchanged U_IN, not from tempU.
			Binary c = getHighestBinFromC(C, U_IN);
			Attribute M = c.leftAttr;
			Attribute K = c.rightAttr;
			C.removeElement(c);
			// Only when M sits below K, M's whole block is merged into K's and dropped, so M and
			// its block-mates now share K's level.
			if(calcLevelOfAttr(tempU,M) < calcLevelOfAttr(tempU,K)){
				PartitionBlock Bk = getPartBlock(tempU,K);
				PartitionBlock Bm = getPartBlock(tempU,M);
				Bk.attrSet = Bk.attrSet.union(Bm.attrSet);
				tempU.removeElement(Bm);
				// Cost grows by the weight of M's original level minus the weight of its new
				// level. For example, with weights {1:5, 2:3}, M moving from level 1 to level 2
				// adds 2. Only M's own move is counted.
				CNT = CNT + getWeight(weight,calcLevelOfAttr(U_IN,M)) - getWeight(weight,calcLevelOfAttr(tempU,M));
				// A partial cost already at or above the best ends this candidate with null.
				if(CNT >= MIN){
					return null;
				}
			}
		}
		// A finished candidate's cost is not above the best so far, so it becomes the new best.
		MIN = CNT;		//如果此次改变导致上链数目最少，则将此次的分类模式记录在U_OUT中
		U_OUT = tempU;
		return U_OUT;
	}

	public MySet CLA(MySet FDSet, MySet U_IN, Hashtable weight){
		// 从满足函数依赖的分类模式中找到上链数目最少的分类模式(数据复杂度)
		MySet Fr = FDSet;
		Attribute A = null;		
		do{
			// Each round removes the dependencies whose left side holds the current highest-level
			// attribute A. It repeats while what remains is non-empty and no longer mentions A.
			A = findHighestLevelAttr(Fr, U_IN);
			Fr = deleteFDLeftContainA(Fr,A);
		}while(FNotContaintP(Fr,A));	// 为使关系模式满足函数依赖,则必有(F-Fp)nP != 0	
		if(Fr.isEmpty())
			return null;
		MySet Ft = rightDecomOnFDSet(Fr);	// Ft 右分解后的F
		MySet binSetSet = leftDecomOnFDSet(Ft);
		MySet OPEN = catersianOnFi(binSetSet);
		MySet N_OPEN = deleteUnusedBinary(OPEN, U_IN);
		MySet U_OUT = null;

		// Every candidate is tried. A non-null result never exceeds the best so far, so keeping
		// the last non-null one keeps the cheapest; null is returned when no candidate gets under
		// MIN.
		while(!N_OPEN.isEmpty()){
			MySet C = (MySet)N_OPEN.getElements().elementAt(0);
			MySet tempU_OUT = FD_ADJUST(U_IN, C, weight);
			if(tempU_OUT != null){
				U_OUT = tempU_OUT;
			}
			N_OPEN.removeElement(C);
		}
		return U_OUT;
	}

	
}
